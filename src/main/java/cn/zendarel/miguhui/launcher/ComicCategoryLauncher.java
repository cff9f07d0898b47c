/*
 * Passes the link address and the ComicCategoryTabCreateFactory name to ListBrowserActivity rather
 * than TabBrowserActivity, then merges the caller's extras. No layout, title bar or flags are set.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.ComicCategoryTabCreateFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class ComicCategoryLauncher extends BrowserLauncher.AbsLauncher {

	public ComicCategoryLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra, boolean jumpToMs) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, linkAddr, ComicCategoryTabCreateFactory.class.getName(), null);
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}

}
