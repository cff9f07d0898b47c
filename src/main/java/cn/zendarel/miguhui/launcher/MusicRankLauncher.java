/*
 * Builds the Intent for a list browser screen filled by MusicRankListCreateFactory. It also sets
 * the migu_act_new_musicrank_list layout and NormalTitleBar, then copies the caller's extras onto
 * the intent.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.MusicRankListCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NormalTitleBar;

public class MusicRankLauncher extends BrowserLauncher.AbsLauncher
{

	public MusicRankLauncher(Context context)
	{
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch)
	{
		// Only temporaryParams is forwarded; startUrl and animMoveLaunch are ignored.
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, temporaryParams,
		        MusicRankListCreateFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.migu_act_new_musicrank_list);
		// This launcher uses NormalTitleBar, where the playlist detail launcher uses NoTitleBar.
		IntentUtil.setTitleBarClass(intent, NormalTitleBar.class);
		// Extras go in last, and a null Bundle skips the copy.
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		return intent;
	}

}
