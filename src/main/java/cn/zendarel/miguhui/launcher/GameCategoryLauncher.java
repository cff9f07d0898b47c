/*
 * Produces the intent for the game category screen. It is a ListBrowserActivity launch intent that
 * loads the given url through GameCategoryFactory, uses the game category list layout, and merges
 * in any caller extras last.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.GameCategoryFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class GameCategoryLauncher extends BrowserLauncher.AbsLauncher {

	public GameCategoryLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle, boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, GameCategoryFactory.class.getName(), null);

		// Chooses the game category layout for the list browser in place of its default; the
		// caller's bundle is merged only after this step.
		IntentUtil.setLayoutID(intent, R.layout.migu_category_game_list);

		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

}
