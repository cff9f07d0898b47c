/*
 * Reuses LoginActivity's launch intent with null arguments, sets "taype" to 3 and merges the
 * caller's extras. The title, link address and jump flag are ignored.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.login.LoginActivity;

public class ChangePasswordLauncher extends BrowserLauncher.AbsLauncher {

	public ChangePasswordLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jump2Msg) {
		Intent intent = LoginActivity.getLaunchMeActivityIntent(mContext,
				null,null);
			// Extras are merged afterwards, so a bundle that carries "taype" replaces this 3.
			intent.putExtra("taype", 3);
			if (extra != null) {
				intent.putExtras(extra);
			}
		return intent;
	}

}
