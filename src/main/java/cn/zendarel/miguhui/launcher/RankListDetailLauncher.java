/*
 * Opens a ranking detail list: ListBrowserActivity loads realUrl through
 * RankListDetialCreateFactory, using act_rankdetial_layout with NoTitleBar as the title bar class.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.RankListDetialCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class RankListDetailLauncher extends BrowserLauncher.AbsLauncher{

	public RankListDetailLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String requestId, String realUrl,
			Bundle extras, boolean newTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, realUrl,
				RankListDetialCreateFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.act_rankdetial_layout);
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
        // Copied last, so a caller's extra replaces any same-named value already on the intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
		return intent;
	}

}
