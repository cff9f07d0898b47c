/*
 * Produces the intent for the game ranking list. ListBrowserActivity loads the url through
 * GameRankListCreateFactory with the ranking layout, caller extras are merged, and NormalTitleBar
 * is then set as the title bar class.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.GameRankListCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NormalTitleBar;

public class GameRankLauncher extends BrowserLauncher.AbsLauncher {

	public GameRankLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle,
			boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null,
				url, GameRankListCreateFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.migu_act_gamerank_list);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The title bar class is set after the caller's extras are merged, not before as in the
		// detail launchers.
		IntentUtil.setTitleBarClass(intent, NormalTitleBar.class);
		return intent;
	}
}
