/*
 * Opens a list screen that loads the given url through RelatedContentCreateFactroy with a
 * dedicated layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.video.datafactory.RelatedContentCreateFactroy;

import elmero.uiframe.activity.ListBrowserActivity;

public class RelatedContentListLauncher extends BrowserLauncher.AbsLauncher {

	public RelatedContentListLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {

		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, 
				null, url, RelatedContentCreateFactroy.class.getName(), null);
		
		IntentUtil.setLayoutID(intent, R.layout.related_content_list_layout);
		// The url is recorded here as well as being the list address given to getLaunchMeIntent,
		// so both places hold the same value.
		IntentUtil.setContentUrl(intent, url);		
		
		// Merged last, so extparams keys override any earlier extras of the same name.
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
	}
}
