/*
 * Builds the list-browser intent for a book detail page from BookDetailDataFactory and the
 * book_detail layout, titled with the Chinese for "book details".
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.book.datafactory.BookDetailDataFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class BookDetailLauncher extends BrowserLauncher.AbsLauncher {
	public BookDetailLauncher(Context context) {
		super(context);
	}

	/**
	 * Loading and error fill types are both 2, with error_container as content view id; the same
	 * title is also written into the caller's bundle before that bundle is merged onto the intent.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, BookDetailDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.book_detail);
		IntentUtil.setListIndLoadingFillType(intent, 2);
		IntentUtil.setListErrFillType(intent, 2);
		IntentUtil.setContentViewId(intent, R.id.error_container);
		IntentUtil.setTitleText(intent, "书籍详情");
		IntentUtil.setTitleText(bundle, "书籍详情");
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
