/*
 * Opens a ranking channel list: ListBrowserActivity receives the launch URL and
 * RankChannelCreateFactory, the intent gets hardware acceleration and DefaultListViewRecycler, and
 * caller extras are copied on top.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.RankChannelCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;

public class RankChannelLauncher extends BrowserLauncher.AbsLauncher {

	public RankChannelLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String requestId, String realUrl,
			Bundle extras, boolean newTask) {
		Intent rankList = ListBrowserActivity.getLaunchMeIntent(mContext, null,
				realUrl, RankChannelCreateFactory.class.getName(), null);
		IntentUtil.setHardwareAccelerate(rankList, true);
		IntentUtil.setListViewRecycler(rankList,
				DefaultListViewRecycler.class.getName());
		// param data
		if (extras != null) {
			// Copied last, so a caller's extra replaces any same-named value already on the
			// intent.
			rankList.putExtras(extras);
		}
		return rankList;
	}

}
