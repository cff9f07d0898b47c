/*
 * Opens a fixed description page in the web browser activity under a set title, ignoring the url
 * argument.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;

import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.util.IntentUtil;

public class TaskDesLauncher extends BrowserLauncher.AbsLauncher {

	public TaskDesLauncher(Context c) {
		super(c);
	}
	
	/**
	 * Instance field holding the whole page address, including its channel query; every intent
	 * from this launcher uses it.
	 */
	String urlString = "https://share.example/h5/api/h5/2307/6512"
				+"?channelCode=1990066800777&cpsChannelId=300000100002"
				+"&cpsPackageChannelId=300000100002";

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {
    	Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext, urlString, extparams);
    	IntentUtil.setTitleText(intent, "说明");
        // extparams reaches getLaunchMeIntent and is also copied onto the finished intent.
        if(extparams != null){
        	intent.putExtras(extparams);
        }
        
        return intent;
	}

}
