/*
 * Builds the list-browser intent for the book channel page from BookChannelCreateFractory, with
 * hardware acceleration on, DefaultListViewRecycler as list recycler and
 * uif_pullrefresh_listview_layout as layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.BookChannelCreateFractory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;

public class BookChannelLauncher extends BrowserLauncher.AbsLauncher {
	public BookChannelLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, BookChannelCreateFractory.class.getName(), null);
		// The bundle is merged both before and after the settings below; the second merge lets its
		// values win over any keys those settings share.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		IntentUtil.setHardwareAccelerate(intent, true);
		IntentUtil.setListViewRecycler(intent, DefaultListViewRecycler.class.getName());
		IntentUtil.setLayoutID(intent, R.layout.uif_pullrefresh_listview_layout);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
