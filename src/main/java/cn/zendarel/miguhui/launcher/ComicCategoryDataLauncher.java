/*
 * Opens a comic category list with ComicCategoryDataFactory on ListBrowserActivity. It uses the
 * filter list layout and loading fill type 1, then merges the caller's extras.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.ComicCategoryDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class ComicCategoryDataLauncher extends BrowserLauncher.AbsLauncher {

	public ComicCategoryDataLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra, boolean jumpToMs) {
		Intent intent = ListBrowserActivity
				.getLaunchMeIntent(mContext, null, linkAddr, ComicCategoryDataFactory.class.getName(), null);
		// Fill type 1 differs from the 2 used by the detail launchers. The link address is passed
		// through to the list intent unchanged.
		IntentUtil.setListIndLoadingFillType(intent, 1);
		IntentUtil.setLayoutID(intent, R.layout.migu_filter_listview_layout);
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}

}
