/*
 * Opens the login screen with a "taype" extra of 4, the value this entry point passes to
 * LoginActivity.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.login.LoginActivity;

public class SetLoginPasswordLauncher extends BrowserLauncher.AbsLauncher {

	public SetLoginPasswordLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {
		Intent intent = LoginActivity.getLaunchMeActivityIntent(mContext, null, null);
		// extparams is merged after this value, so a "taype" key inside it replaces the 4.
		intent.putExtra("taype", 4);
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
	}
}
