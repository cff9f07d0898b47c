/*
 * Builds the list-browser intent for cartoon category data from CartoonCategoryDataFactory, shown
 * in migu_filter_listview_layout with loading fill type 1.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.CartoonCategoryDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class CartoonCategoryDataLauncher extends BrowserLauncher.AbsLauncher {
	public CartoonCategoryDataLauncher(Context context) {
		super(context);
	}

	/**
	 * Mirrors BookListLauncher except for the data factory; param is the list source, url and
	 * isNewTask are ignored, and a non-null bundle is merged last.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, CartoonCategoryDataFactory.class.getName(), null);
		IntentUtil.setListIndLoadingFillType(intent, 1);
		IntentUtil.setLayoutID(intent, R.layout.migu_filter_listview_layout);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
