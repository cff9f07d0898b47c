/*
 * Opens the ranking index: TabBrowserActivity receives realUrl and RankNewTabCreateFactory, the
 * toptab_activity layout is set, and caller extras are copied on top.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.RankNewTabCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;

public class RankListIndexLauncher extends BrowserLauncher.AbsLauncher {

	public RankListIndexLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String requestidRealUrl, String realUrl,
			Bundle extras, boolean newTask) {
		Intent intent = TabBrowserActivity.getLaunchMeIntent(mContext, realUrl,
				RankNewTabCreateFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.toptab_activity);
        if (extras != null) {
            intent.putExtras(extras);
        }
		return intent;
	}

}
