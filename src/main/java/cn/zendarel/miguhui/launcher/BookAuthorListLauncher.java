/*
 * Builds the list-browser intent for the book author list, with AllBookAuthorDataFactory as data
 * factory, book_author_list as layout and NoTitleBar as title bar class.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.book.datafactory.AllBookAuthorDataFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class BookAuthorListLauncher extends BrowserLauncher.AbsLauncher {
	public BookAuthorListLauncher(Context context) {
		super(context);
	}

	/**
	 * param is passed as the list source; url and isNewTask are unused, and a non-null bundle is
	 * merged in last.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, AllBookAuthorDataFactory.class.getName(), null);
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		IntentUtil.setLayoutID(intent, R.layout.book_author_list);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
