/*
 * Opens the login screen with a "taype" extra of 0.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.login.LoginActivity;

public class RegisterLauncher extends BrowserLauncher.AbsLauncher {

	public RegisterLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {

		Intent intent = LoginActivity.getLaunchMeActivityIntent(mContext, null, null);
		// extparams is copied after this value, so a "taype" key inside it replaces the 0.
		intent.putExtra("taype", 0);
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
	}
}
