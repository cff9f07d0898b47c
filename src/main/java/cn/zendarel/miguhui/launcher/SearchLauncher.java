/*
 * Yields no intent for any input: getLaunchIntent returns null whatever the arguments.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;

public class SearchLauncher extends BrowserLauncher.AbsLauncher {

	public SearchLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {
		return null;
	}

}
