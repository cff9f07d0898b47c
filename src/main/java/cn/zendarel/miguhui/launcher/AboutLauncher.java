/*
 * Builds an intent that opens the bundled about.html page in WapBrowserActivity.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.js.MiguBrowserDecorator;

import elmero.uiframe.activity.WapBrowserActivity;

public class AboutLauncher extends BrowserLauncher.AbsLauncher {

	public AboutLauncher(Context context) {
		super(context);
	}

	/**
	 * Ignores type and url: the asset path and MiguBrowserDecorator are fixed, and a non-null
	 * bundle is handed to the browser and also copied onto the intent as extras.
	 */
	@Override
	public Intent getLaunchIntent(String type, String url, Bundle bundle, boolean isNewTask) {
		Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext, "file:///android_asset/about.html", MiguBrowserDecorator.class, bundle);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
