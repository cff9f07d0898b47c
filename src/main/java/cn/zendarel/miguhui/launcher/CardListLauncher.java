/*
 * Builds the list-browser intent for a card list from CardListDataFactroy with cardlist_layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.cardlist.datafactroy.CardListDataFactroy;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.IntentUtil;

public class CardListLauncher extends BrowserLauncher.AbsLauncher {

	public CardListLauncher(Context context) {
		super(context);
	}

	/**
	 * param is used twice, as the list source in getLaunchMeIntent and as the content URL; url and
	 * isNewTask are unused. This file uses the elmero IntentUtil rather than the app's own.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, CardListDataFactroy.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.cardlist_layout);
		IntentUtil.setContentUrl(intent, param);
		
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
