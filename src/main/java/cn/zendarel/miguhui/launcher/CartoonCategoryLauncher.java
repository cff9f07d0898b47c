/*
 * Builds the list-browser intent for the cartoon category tabs, handing only param and
 * CartoonCategoryTabCreateFactory to getLaunchMeIntent.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.CartoonCategoryTabCreateFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class CartoonCategoryLauncher extends BrowserLauncher.AbsLauncher {
	public CartoonCategoryLauncher(Context context) {
		super(context);
	}

	/**
	 * No layout, title bar or fill type is set, unlike most launchers here; a non-null bundle is
	 * the only extra configuration.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param,
				CartoonCategoryTabCreateFactory.class.getName(), null);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
