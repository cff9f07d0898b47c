/*
 * Opens a catalogue list screen driven by VideoCatalogueJsonDataFactory, fed either by extparams
 * or by a VideoData object.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.video.datafactory.VideoCatalogueJsonDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.video.db.VideoData;

public class VideoCatalogueLauncher extends BrowserLauncher.AbsLauncher {

	public VideoCatalogueLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
	        boolean need_logged) {
		// The url argument is ignored; only the factory name and extparams reach the intent.
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, VideoCatalogueJsonDataFactory.class.getName());
		if(extparams != null){
			intent.putExtras(extparams);
		}
		return intent;
	}
	
	/**
	 * Overload for callers holding a VideoData: it stores the object under "cartoonDetail" and
	 * takes no extra bundle.
	 */
	public Intent getLaunchIntent(String name, VideoData videoData,
	        boolean need_logged) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, VideoCatalogueJsonDataFactory.class.getName());
		intent.putExtra("cartoonDetail", videoData);
		return intent;
	}
}
