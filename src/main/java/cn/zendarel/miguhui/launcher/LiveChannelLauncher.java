/*
 * Produces the intent for the live channel feed. ListBrowserActivity loads the url through
 * LiveChannelCreateFactory, and after the caller's extras are merged, it turns on hardware
 * acceleration and sets DefaultListViewRecycler and the pull-to-refresh list layout, the same
 * setup as the game channel feed.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.LiveChannelCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;

public class LiveChannelLauncher extends BrowserLauncher.AbsLauncher {

	public LiveChannelLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle,boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null,
				url, LiveChannelCreateFactory.class.getName(), null);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// These three settings follow the bundle merge, so they are applied last.
		IntentUtil.setHardwareAccelerate(intent,true);
		IntentUtil.setListViewRecycler(intent, DefaultListViewRecycler.class.getName());
		IntentUtil.setLayoutID(intent,R.layout.uif_pullrefresh_listview_layout);
		return intent;
	}

}
