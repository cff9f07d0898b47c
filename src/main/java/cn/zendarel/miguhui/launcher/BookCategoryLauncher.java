/*
 * Builds the list-browser intent for the book category page using BookCategoryDataFactory and the
 * book_category layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.BookCategoryDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class BookCategoryLauncher extends BrowserLauncher.AbsLauncher {
	public BookCategoryLauncher(Context context) {
		super(context);
	}

	/**
	 * The title is fixed to the Chinese word for "category" and set before the bundle is merged,
	 * so a bundle carrying the same title key would replace it.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, BookCategoryDataFactory.class.getName(), null);
		IntentUtil.setTitleText(intent, "分类");
		IntentUtil.setLayoutID(intent, R.layout.book_category);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
