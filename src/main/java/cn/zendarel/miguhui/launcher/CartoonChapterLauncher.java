/*
 * Opens the tabbed browser with CartoonRankChapterTabCreateFactory, an empty title and an empty
 * tab-index array. The title, link address and jump flag are ignored, so the caller's extras are
 * the only per-call input copied onto the intent.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.CartoonRankChapterTabCreateFactory;

import elmero.uiframe.activity.TabBrowserActivity;

public class CartoonChapterLauncher extends BrowserLauncher.AbsLauncher {

	public CartoonChapterLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jump2Msg) {
		Intent intent = TabBrowserActivity.getLaunchMeIntent(mContext, "",
				CartoonRankChapterTabCreateFactory.class.getName(), new int[] {});
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}

}
