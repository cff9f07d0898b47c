package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.DiscoveryIndexDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class DiscoveryIndexLauncher extends BrowserLauncher.AbsLauncher {

	public DiscoveryIndexLauncher(Context context) {
		super(context);
	}

	/**
	 * The discovery channel's index list for url, read by DiscoveryIndexDataFactory into
	 * discoveryindex_layout, without a title bar like the other channel index pages.
	 */
	@Override
	public Intent getLaunchIntent(String title, String url, Bundle extras, boolean needLogin) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, DiscoveryIndexDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.discoveryindex_layout);
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		IntentUtil.setListViewRecycler(intent, DefaultListViewRecycler.class.getName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
