/*
 * Builds the launch intent for the song-menu cover editing screen. It opens ListBrowserActivity
 * with the url and EditSongMenuCoverDataFactory as the data factory.
 */
package cn.zendarel.miguhui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.music.datafactory.EditSongMenuCoverDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class EditSongMenuCoverLauncher extends BrowserLauncher.AbsLauncher {

	public EditSongMenuCoverLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams, boolean need_logged) {
		// Only the url and the context reach the intent. The trailing null means no item-creator
		// class name is passed, unlike the sibling launchers that use the Ext variant.
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, url, EditSongMenuCoverDataFactory.class.getName(), null);

		return intent;
	}
}
