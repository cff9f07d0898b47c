/*
 * Builds the list-browser intent for the book rank list from BookRankListCreateFactory, with
 * act_book_rank_layout and NormalTitleBar as title bar class.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.BookRankListCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NormalTitleBar;

public class BookRankListLauncher extends BrowserLauncher.AbsLauncher {
	public BookRankListLauncher(Context context) {
		super(context);
	}

	/**
	 * param is forwarded as the list source; url and isNewTask are ignored. The bundle is merged
	 * after the layout and title bar settings, so matching keys in it take precedence.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, BookRankListCreateFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.act_book_rank_layout);
		IntentUtil.setTitleBarClass(intent, NormalTitleBar.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
