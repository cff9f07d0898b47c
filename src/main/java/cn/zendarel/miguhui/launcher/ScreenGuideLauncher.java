/*
 * Opens a list screen built by ScreenGuideCreateFactroy with the screen guide layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.video.datafactory.ScreenGuideCreateFactroy;

import elmero.uiframe.activity.ListBrowserActivity;

public class ScreenGuideLauncher extends BrowserLauncher.AbsLauncher {

	public ScreenGuideLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {

		// The url serves only as the list address; no separate content url is set, unlike the
		// topic and related content launchers.
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, 
				null, url, ScreenGuideCreateFactroy.class.getName(), null);
		
		IntentUtil.setLayoutID(intent, R.layout.screen_guide_layout);
		
		// extparams is merged last, so its keys win over earlier extras of the same name.
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
		
	}
}
