/*
 * Builds a list-browser intent for a comic category list backed by
 * CartoonComicCategoryDataFactory. It marks the list as not a cartoon and sets the book-list
 * layout before merging the caller's extras.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.CartoonComicCategoryDataFactory;

import elmero.download.util.IntentUtil;
import elmero.uiframe.activity.ListBrowserActivity;

public class CartoonComicCategoryDataLauncher extends BrowserLauncher.AbsLauncher {

	public CartoonComicCategoryDataLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jump2Msg) {
		
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, linkAddr, CartoonComicCategoryDataFactory.class.getName(), null);
		// The flag is false here, unlike in CartoonChapterDataLauncher. Extras are merged
		// afterwards, so a caller bundle that carries "isCartoon" replaces it.
		intent.putExtra("isCartoon", false);
		// This IntentUtil is the elmero one, not cn.zendarel.miguhui.util.IntentUtil used by the
		// other launchers.
		IntentUtil.setLayoutID(intent, R.layout.migu_category_book_list);
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}

}
