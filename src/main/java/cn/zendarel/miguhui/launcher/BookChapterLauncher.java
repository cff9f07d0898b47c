/*
 * Builds the intent for the book chapter list, opening ReadChapterActivity rather than the generic
 * list browser, with BookDetailChapterFactory and migu_reader_chapter_list.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.book.ReadChapterActivity;
import cn.zendarel.book.datafactory.BookDetailChapterFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

public class BookChapterLauncher extends BrowserLauncher.AbsLauncher {

	public BookChapterLauncher(Context context) {
		super(context);
	}

	/**
	 * Receives param as the data source for the chapter list; url is unused, and a non-null
	 * bundle's extras are copied onto the intent last.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ReadChapterActivity.getLaunchMeIntent(mContext, null, param, BookDetailChapterFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.migu_reader_chapter_list);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

}
