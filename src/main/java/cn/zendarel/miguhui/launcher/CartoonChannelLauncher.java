/*
 * Builds the list-browser intent for the cartoon channel page from CartoonChannelCreateFractory,
 * with hardware acceleration on, DefaultListViewRecycler and uif_pullrefresh_listview_layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.CartoonChannelCreateFractory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;

public class CartoonChannelLauncher extends BrowserLauncher.AbsLauncher {
	public CartoonChannelLauncher(Context context) {
		super(context);
	}

	/**
	 * Same setup as BookChannelLauncher, but the bundle is merged only once, after the settings,
	 * so its matching keys override them; url and isNewTask are unused.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, CartoonChannelCreateFractory.class.getName(), null);
		IntentUtil.setHardwareAccelerate(intent, true);
		IntentUtil.setListViewRecycler(intent, DefaultListViewRecycler.class.getName());
		IntentUtil.setLayoutID(intent, R.layout.uif_pullrefresh_listview_layout);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
