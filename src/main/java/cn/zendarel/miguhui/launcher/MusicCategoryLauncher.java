/*
 * Produces a ListBrowserActivity intent that loads the url through MusicCategoryCreateFactory with
 * no layout or title overrides, adding any caller extras.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.MusicCategoryCreateFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class MusicCategoryLauncher extends BrowserLauncher.AbsLauncher {

	public MusicCategoryLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle, boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, MusicCategoryCreateFactory.class.getName(), null);
		
		// When no bundle is given, the intent keeps only the values set by getLaunchMeIntent.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		
		return intent;
	}

}
