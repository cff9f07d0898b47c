/*
 * Builds the launch intent for the song-menu editing screen. It opens ListBrowserActivity with the
 * url, EditSongMenuDataFactory and that factory's own MyListItemCreator.
 */
package cn.zendarel.miguhui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.music.datafactory.EditSongMenuDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class EditSongMenuLauncher extends BrowserLauncher.AbsLauncher{

	public EditSongMenuLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,boolean need_logged) {
		
		// Both class names are passed as strings, so ListBrowserActivity must be able to load
		// these classes by name.
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(mContext, null, url, EditSongMenuDataFactory.class.getName(), EditSongMenuDataFactory.MyListItemCreator.class.getName());
		
		return intent;
	}

}
