/*
 * Builds the list-browser intent for the app center screen, driven by AppCenterDataFactroy and
 * app_center_layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.appcenter.datafactroy.AppCenterDataFactroy;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class AppCenterLauncher extends BrowserLauncher.AbsLauncher {
	public AppCenterLauncher(Context context) {
		super(context);
	}

	/**
	 * The url argument is unused; param serves both as the list source passed to getLaunchMeIntent
	 * and as the content URL.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, AppCenterDataFactroy.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.app_center_layout);
		IntentUtil.setContentUrl(intent, param);

		// The title is set empty on the intent and on the caller's bundle, and that bundle is
		// merged onto the intent afterwards.
		IntentUtil.setTitleText(intent, "");
		IntentUtil.setTitleText(bundle, "");
		
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
