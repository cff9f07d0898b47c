/*
 * Builds the list-browser intent for a book list from BookListDataFactory, shown in
 * migu_filter_listview_layout with loading fill type 1.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.book.datafactory.BookListDataFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class BookListLauncher extends BrowserLauncher.AbsLauncher {
	public BookListLauncher(Context context) {
		super(context);
	}

	/**
	 * CartoonCategoryDataLauncher uses the same layout and fill type, differing only in the data
	 * factory; url and isNewTask are ignored here.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, BookListDataFactory.class.getName(), null);
		IntentUtil.setListIndLoadingFillType(intent, 1);
		IntentUtil.setLayoutID(intent, R.layout.migu_filter_listview_layout);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

}
