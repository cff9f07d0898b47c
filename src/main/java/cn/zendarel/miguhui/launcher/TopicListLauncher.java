/*
 * Opens a topic list screen that loads the url through TopicListCreateFactroy with the topic list
 * layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.topic.datafactroy.TopicListCreateFactroy;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class TopicListLauncher extends BrowserLauncher.AbsLauncher {

	public TopicListLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {

		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, 
				null, url, TopicListCreateFactroy.class.getName(), null);
		
		IntentUtil.setLayoutID(intent, R.layout.topic_list_layout);
		// The content url repeats the list address passed to getLaunchMeIntent.
		IntentUtil.setContentUrl(intent, url);		
		
		// Copied last, so any extparams key with a matching name takes precedence over earlier
		// extras.
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
	}
}
