package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.ComicRankCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NormalTitleBar;

/**
 * Opens a comic ranking list (miguhui://rank_comic) through ComicRankCreateFactory, with its own
 * list layout and a normal title bar.
 */
public class ComicRankLauncher extends BrowserLauncher.AbsLauncher {

	public ComicRankLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jump2Msg) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, linkAddr, ComicRankCreateFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.comic_rank_list);
		IntentUtil.setTitleBarClass(intent, NormalTitleBar.class);
		// Extras are applied last and override the layout and title bar settings.
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}

}
