/*
 * Registers a launcher that opens nothing: launchMe is empty and getLaunchIntent returns null, so
 * callers receive no intent.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;

public class AppManagerLauncher extends BrowserLauncher.AbsLauncher {
	public AppManagerLauncher(Context context) {
		super(context);
	}

	/**
	 * No activity is started, whatever the arguments.
	 */
	@Override
	public void launchMe(String type, String param, Bundle bundle, boolean isNewTask) {
	}

	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		return null;
	}
}
