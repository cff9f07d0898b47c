/*
 * Produces the intent for a filtered game category list. ListBrowserActivity loads the url through
 * GameCategoryListCreateFractory, with loading fill type 1 and the filter list layout, and caller
 * extras are merged in last.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.GameCategoryListCreateFractory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class GameCategoryListLauncher extends BrowserLauncher.AbsLauncher {

	public GameCategoryListLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url,Bundle bundle, boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, GameCategoryListCreateFractory.class.getName(),null);
		// Sets list loading fill type 1, the same value the customization channel list uses for
		// its loading view.
		IntentUtil.setListIndLoadingFillType(intent, 1);
		IntentUtil.setLayoutID(intent, R.layout.migu_filter_listview_layout);
		// Caller extras are added after the display settings, and only when a bundle is given.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

}
