/*
 * Builds an intent for a list browser activity fed by the general video list data factory for the
 * given contentId. It sets no title bar or layout of its own, merges caller extras on top, and
 * ignores title and autoOnline.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.video.datafactory.VideoGeneralListDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class VideoListLauncher extends BrowserLauncher.AbsLauncher {
	public VideoListLauncher(Context context) {
		super(context);
	}
	
	@Override
	public Intent getLaunchIntent(String title, String contentId, Bundle params, boolean autoOnline) {
		Intent intent;
		intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, 
				contentId, VideoGeneralListDataFactory.class.getName(), null);
		if (params != null) {
			intent.putExtras(params);
		}
		return intent;
	};
}
