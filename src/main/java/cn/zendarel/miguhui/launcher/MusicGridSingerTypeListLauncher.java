/*
 * Builds the Intent for a list browser screen filled by MusicCategorySingerTypeListDataFactory. It
 * also sets the same grid layout that the album list launcher uses, then copies the caller's
 * extras onto the intent.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.MusicCategorySingerTypeListDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class MusicGridSingerTypeListLauncher extends BrowserLauncher.AbsLauncher
{

	public MusicGridSingerTypeListLauncher(Context context)
	{
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch)
	{
		// Only temporaryParams is forwarded; startUrl and animMoveLaunch are ignored.
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, temporaryParams,
		        MusicCategorySingerTypeListDataFactory.class.getName(), null);
		// The layout is set before the extras are copied in.
		IntentUtil.setLayoutID(intent, R.layout.migu_category_music_gridviewlist);
		// A null Bundle simply skips the copy.
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		return intent;
	}

}
