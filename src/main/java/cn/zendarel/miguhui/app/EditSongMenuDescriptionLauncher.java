/*
 * Builds the launch intent for the song-menu description editing screen. It pairs
 * EditSongMenuDescriptionDataFactory with the item creator of the main edit-song-menu factory.
 */
package cn.zendarel.miguhui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.music.datafactory.EditSongMenuDataFactory;
import cn.zendarel.music.datafactory.EditSongMenuDescriptionDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class EditSongMenuDescriptionLauncher extends BrowserLauncher.AbsLauncher{

	public EditSongMenuDescriptionLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,boolean need_logged) {
		// The item creator comes from EditSongMenuDataFactory rather than the description factory,
		// so rows on this screen are built the same way as on the main edit screen.
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(mContext, null, url, EditSongMenuDescriptionDataFactory.class.getName(), EditSongMenuDataFactory.MyListItemCreator.class.getName());
		
		return intent;
	}
}
