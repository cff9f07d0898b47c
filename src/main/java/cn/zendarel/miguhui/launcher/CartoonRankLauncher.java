/*
 * Opens the cartoon rank list on ListBrowserActivity, fed by CartoonRankDataFactory through the
 * link address. It uses the cartoon_rank_list layout and a NormalTitleBar, and merges the caller's
 * extras after both settings.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.CartoonRankDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NormalTitleBar;

public class CartoonRankLauncher extends BrowserLauncher.AbsLauncher {

	public CartoonRankLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jump2Msg) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, linkAddr, CartoonRankDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.cartoon_rank_list);
		IntentUtil.setTitleBarClass(intent, NormalTitleBar.class);
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}

}
