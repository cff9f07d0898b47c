/*
 * Produces the intent for the home page channel feed. ListBrowserActivity loads the url through
 * HomePageChannleFactory, and after the caller's extras are merged, it applies NoTitleBar,
 * hardware acceleration and DefaultListViewRecycler. No layout id is set, so the browser keeps its
 * own default layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.HomePageChannleFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class HomePageChannelLauncher extends BrowserLauncher.AbsLauncher {

	public HomePageChannelLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url,
			Bundle bundle, boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, HomePageChannleFactory.class.getName(), null);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Display settings are applied after the caller's extras are merged.
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		IntentUtil.setHardwareAccelerate(intent, true);
		IntentUtil.setListViewRecycler(intent,DefaultListViewRecycler.class.getName());
		return intent;
	}

}
