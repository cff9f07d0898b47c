/*
 * Builds an intent for a tabbed browser activity whose tabs come from the video rank tab factory,
 * passing the int array {0} through unchanged. contentId, title and autoOnline are not used, and
 * caller extras are merged in last.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.VideoRankTabCreateFactory;

import elmero.uiframe.activity.TabBrowserActivity;

public class VideoRankLauncher extends BrowserLauncher.AbsLauncher {

	public VideoRankLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String contentId, Bundle params, boolean autoOnline) {
		Intent intent;    
        intent = TabBrowserActivity.getLaunchMeIntent(mContext, VideoRankTabCreateFactory.class.getName(), new int[] {0});
        if(params != null) {
    	   intent.putExtras(params);
        }
		return intent;
	}

}
