/*
 * Opens the order page url in the web browser activity, but only after a login check: launchMe
 * asks LoginVerifier to ensure the user is logged in, then runs the normal launch from the success
 * callback.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.js.MiguBrowserDecorator;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;

import elmero.uiframe.activity.WapBrowserActivity;

public class ShowMyOrderIndexLauncher extends BrowserLauncher.AbsLauncher {

	public ShowMyOrderIndexLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {

		Intent ret = WapBrowserActivity.getLaunchMeIntent(mContext, url,
				MiguBrowserDecorator.class, extparams);
		if(extparams != null){
			ret.putExtras(extparams);
		}
		return ret;
	}
	
	/**
	 * The parameters are final because the anonymous handler below captures them.
	 */
	@Override
	public void launchMe(final String name, final String url, final Bundle extparams,
			final boolean need_logged) {
		
		LoginVerifier verifier = new LoginVerifier(mContext);
		verifier.ensureLoggedUsing(1, true,
                new LoginResultHandler() {
                    @Override
                    public void onLoggedSuccess() {
                    	// The qualified super call reaches the inherited launchMe; a plain
                    	// launchMe call here would re-enter this override and check the login
                    	// again.
                    	ShowMyOrderIndexLauncher.super.launchMe(name, url, extparams, need_logged);
                    }

                    // On failure no launch happens.
                    @Override
                    public void onLoggedFail() {
                    }
                });
	}
}
