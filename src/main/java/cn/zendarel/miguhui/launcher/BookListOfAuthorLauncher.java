/*
 * Builds the list-browser intent for the books of one author, using AuthorBookListDataFactory and
 * the book_list layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.book.datafactory.AuthorBookListDataFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class BookListOfAuthorLauncher extends BrowserLauncher.AbsLauncher {

	public BookListOfAuthorLauncher(Context context) {
		super(context);
	}

	/**
	 * param is the only argument forwarded to getLaunchMeIntent; url and isNewTask are not read,
	 * and a non-null bundle is merged last.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, AuthorBookListDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.book_list);
		if (bundle != null) {	
			intent.putExtras(bundle);
		}
		return intent;
	}

}
