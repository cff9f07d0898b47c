/*
 * Builds the launch intent for the song-menu name editing screen. It opens ListBrowserActivity
 * with EditSongMenuNameFactory and its nested MyListItemCreator.
 */
package cn.zendarel.miguhui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.music.datafactory.EditSongMenuNameFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class EditSongMenuNameLauncher extends BrowserLauncher.AbsLauncher {

	public EditSongMenuNameLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams, boolean need_logged) {
		// Only the url and the context are used here; the name, the extra params and the login
		// flag do not reach the intent.
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(mContext, null, url, EditSongMenuNameFactory.class.getName(), EditSongMenuNameFactory.MyListItemCreator.class.getName());

		return intent;
	}

}
