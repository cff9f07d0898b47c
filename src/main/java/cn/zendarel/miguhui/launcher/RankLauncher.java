/*
 * Opens the ranking tab screen with its first tab chosen from the URL's requestid. rank_game
 * selects tab 0, rank_music selects tab 1, and any other or missing value falls back to
 * getDefaultTabs on the URI. The chosen indices go to TabBrowserActivity with RankTabCreateFactory
 * and the migu_bg_toptab_activity layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.RankTabCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.util.Utils;

public class RankLauncher extends BrowserLauncher.AbsLauncher{

	public RankLauncher(Context context) {
		super(context);
	}
	
	@Override
	public Intent getLaunchIntent(String requestidRealUrl, String realUrl,
			Bundle extras, boolean newTask) {
		Uri uri = Uri.parse(realUrl);
		String configurationId = Utils.getQueryParameter(uri,
				"requestid");
		int[] selections = null;
		// Example: a URL with requestid=rank_music gives selections {1}; one without requestid
		// takes getDefaultTabs.
		if (!TextUtils.isEmpty(configurationId)) {
			if (TextUtils.equals(configurationId, "rank_game")) {
				selections = new int[] { 0 };
			} else if (TextUtils.equals(configurationId, "rank_music")) {
				selections = new int[] { 1 };
			}else{
				 selections = getDefaultTabs(uri);
			}
		} else {
			selections = getDefaultTabs(uri);
		}
		Intent intent = TabBrowserActivity.getLaunchMeIntent(mContext,
				RankTabCreateFactory.class.getName(), selections);
		IntentUtil.setLayoutID(intent, R.layout.migu_bg_toptab_activity);
        // Copied after the layout is set, so a caller's extra with the same key replaces it.
        if (extras != null) {
            intent.putExtras(extras);
        }
		return intent;
	}

}
