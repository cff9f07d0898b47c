/*
 * Opens the comic catalogue list on ListBrowserActivity with CartoonCatalogueJsonDataFactory and
 * no link address. The caller supplies its data either as an extras bundle or, through the
 * overload, as a CartoonDetail object.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.cartoon.datafactory.CartoonCatalogueJsonDataFactory;
import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.miguhui.app.BrowserLauncher;

import elmero.uiframe.activity.ListBrowserActivity;

public class ComicCatalogueLauncher extends BrowserLauncher.AbsLauncher {

	public ComicCatalogueLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle bundle,
			boolean jumpToMs) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, CartoonCatalogueJsonDataFactory.class.getName());
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	/**
	 * This overload passes the detail under "cartoonDetail" instead of a bundle. The title and
	 * jump flag are unused.
	 */
	public Intent getLaunchIntent(String title, CartoonDetail cartoonDetail, boolean jumpToMs) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, CartoonCatalogueJsonDataFactory.class.getName());
		intent.putExtra("cartoonDetail", cartoonDetail);
		return intent;
	}

}
