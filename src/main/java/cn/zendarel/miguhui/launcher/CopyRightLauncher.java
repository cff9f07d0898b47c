package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.js.MiguBrowserDecorator;

import elmero.uiframe.activity.WapBrowserActivity;

public class CopyRightLauncher extends BrowserLauncher.AbsLauncher {

	public CopyRightLauncher(Context context) {
		super(context);
	}

	/**
	 * Like AboutLauncher: the bundled copyright.html asset in the app's browser; url is not used.
	 */
	@Override
	public Intent getLaunchIntent(String title, String url, Bundle extras, boolean needLogin) {
		Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext,
				"file:///android_asset/copyright.html", MiguBrowserDecorator.class, extras);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
