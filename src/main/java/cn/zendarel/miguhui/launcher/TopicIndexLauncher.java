/*
 * Opens a topic index list screen that loads the url through TopicIndexCreateFactroy using the
 * topic index layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.topic.datafactroy.TopicIndexCreateFactroy;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class TopicIndexLauncher extends BrowserLauncher.AbsLauncher {

	public TopicIndexLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {

		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, 
				null, url, TopicIndexCreateFactroy.class.getName(), null);
		
		IntentUtil.setLayoutID(intent, R.layout.topic_index_layout);
		// The url is stored again as the content url, matching the list address above.
		IntentUtil.setContentUrl(intent, url);		
		
		// extparams is merged last, so its keys override earlier extras of the same name.
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
	}
}
