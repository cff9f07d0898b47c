/*
 * Opens the bundled registerprotocol.html asset in the web browser activity, ignoring the url
 * argument.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.js.MiguBrowserDecorator;

import elmero.uiframe.activity.WapBrowserActivity;

public class RegisterProtocolLauncher extends BrowserLauncher.AbsLauncher {

	public RegisterProtocolLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {
		Intent ret = WapBrowserActivity.getLaunchMeIntent(mContext,
				"file:///android_asset/registerprotocol.html", MiguBrowserDecorator.class,
				extparams);
        // The extras are copied onto the intent as well as passed to getLaunchMeIntent, so they
        // reach the activity whatever that factory does with them.
        if(extparams != null){
            ret.putExtras(extparams);
        }
		return ret;
	}
}
