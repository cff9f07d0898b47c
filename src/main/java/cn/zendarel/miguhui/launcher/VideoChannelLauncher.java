/*
 * Opens a channel list screen that loads the url through VideoChannelCreateFractory, with hardware
 * acceleration, the DefaultListViewRecycler and the uif_pullrefresh_listview_layout layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.VideoChannelCreateFractory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;

public class VideoChannelLauncher extends BrowserLauncher.AbsLauncher {

	public VideoChannelLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
	        boolean need_logged) {
	    Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, url, VideoChannelCreateFractory.class.getName(), null);
	    // Unlike the other list launchers, this one merges extparams before the IntentUtil
	    // settings are applied, not after them.
	    if(extparams!=null) {
	        intent.putExtras(extparams);
	    }
	    IntentUtil.setHardwareAccelerate(intent, true);
	    // The recycler is passed as a class name string, not as a class reference.
	    IntentUtil.setListViewRecycler(intent, DefaultListViewRecycler.class.getName());
	    IntentUtil.setLayoutID(intent, R.layout.uif_pullrefresh_listview_layout);
	    return intent;
	}

}
