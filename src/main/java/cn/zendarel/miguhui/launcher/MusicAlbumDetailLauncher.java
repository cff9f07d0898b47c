/*
 * Produces the intent for a music album or singer detail page. ListBrowserActivity loads the url
 * through MusicAlbumDetailDataFactory with the music detail layout and NoTitleBar, and any caller
 * extras are merged in last.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.music.datafactory.MusicAlbumDetailDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

/**
 * 音乐专辑，歌手详情页面
 *
 */
public class MusicAlbumDetailLauncher extends BrowserLauncher.AbsLauncher {

	public MusicAlbumDetailLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle, boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null,
				url, MusicAlbumDetailDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.migu_act_musicdetail_list);
		// NoTitleBar replaces the standard title bar, and no title text is set here.
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		if(bundle!=null){
			intent.putExtras(bundle);
		}
		return intent;
	}

}
