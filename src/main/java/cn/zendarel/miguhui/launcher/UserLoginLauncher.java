/*
 * Opens the login screen with no mode extra, unlike the register and set-password launchers, which
 * add "taype".
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.login.LoginActivity;

public class UserLoginLauncher extends BrowserLauncher.AbsLauncher {

	public UserLoginLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
	        		boolean need_logged) {

		// Both optional arguments are null, so only extparams adds data to this intent.
		Intent intent = LoginActivity.getLaunchMeActivityIntent(mContext, null, null);
		
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
		
	}

}
