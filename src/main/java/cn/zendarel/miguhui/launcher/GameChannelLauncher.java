/*
 * Produces the intent for the game channel feed. ListBrowserActivity loads the url through
 * GameChannelCreateFractory, and hardware acceleration, DefaultListViewRecycler and the
 * pull-to-refresh list layout are set on the intent. Unlike several sibling launchers, the
 * caller's bundle is merged before these settings are applied.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.GameChannelCreateFractory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;

public class GameChannelLauncher extends BrowserLauncher.AbsLauncher {

	public GameChannelLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url,
			Bundle bundle, boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, GameChannelCreateFractory.class.getName(), null);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Hardware acceleration is requested for this feed, as it is for the live channel and home
		// page channel feeds.
		IntentUtil.setHardwareAccelerate(intent, true);

		// The recycler is passed by class name as a string, not as an instance.
		IntentUtil.setListViewRecycler(intent,
				DefaultListViewRecycler.class.getName());
		IntentUtil.setLayoutID(intent,
				R.layout.uif_pullrefresh_listview_layout);
		return intent;
	}

}
