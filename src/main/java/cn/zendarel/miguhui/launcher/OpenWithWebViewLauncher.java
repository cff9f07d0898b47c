/*
 * Reads a "url" query parameter out of temporaryParams and, if it passes the http check, builds a
 * web browser intent for it decorated by MiguBrowserDecorator. Otherwise the method returns null.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.js.MiguBrowserDecorator;

import elmero.uiframe.activity.WapBrowserActivity;
import elmero.util.Utils;

public class OpenWithWebViewLauncher extends BrowserLauncher.AbsLauncher {

	public OpenWithWebViewLauncher(Context context) {
		super(context);	
		
	}

	@Override
	public Intent getLaunchIntent(String startUrl, String temporaryParams,
			Bundle extras, boolean animMoveLaunch) {
		Intent intent = null;
		String targetUrl = null;
		
		// If temporaryParams cannot be parsed or the lookup throws, the exception is swallowed and
		// targetUrl stays null.
		try {
			Uri inUri = Uri.parse(temporaryParams);
			targetUrl = Utils.getQueryParameter(inUri, "url");
		} catch (Exception e) {
			// an unparsable url leaves targetUrl null
		}
		// The intent stays null unless Utils.isHttpUrl accepts targetUrl, so callers must handle a
		// null result.
		if(Utils.isHttpUrl(targetUrl)) {
			intent = WapBrowserActivity.getLaunchMeIntent(mContext, targetUrl, MiguBrowserDecorator.class, extras);
			// The extras are handed both to getLaunchMeIntent and to putExtras.
			if(extras != null) intent.putExtras(extras);
		}
		return intent;
	}

}
