/*
 * Builds the Intent for a list browser screen filled by MusicPlayListDetailDataFactory. It also
 * sets the act_music_playlist_detail_layout layout and the NoTitleBar title bar class, then copies
 * the caller's extras onto the intent.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.music.datafactory.MusicPlayListDetailDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class MusicPlayListDetailLauncher extends BrowserLauncher.AbsLauncher
{

	public MusicPlayListDetailLauncher(Context context)
	{
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch)
	{
		// Only temporaryParams is forwarded; startUrl and animMoveLaunch are ignored.
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, temporaryParams,
		        MusicPlayListDetailDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.act_music_playlist_detail_layout);
		// The title bar is passed as a Class object, not an instance.
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		// Extras go in last, and a null Bundle skips the copy.
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		return intent;
	}

}
