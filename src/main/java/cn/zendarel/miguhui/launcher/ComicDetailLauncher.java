/*
 * Opens the comic detail screen on ListBrowserActivity with ComicDetailDataFactory and the
 * comic_detail layout. It uses fill type 2 for loading and errors plus the error container id, the
 * same as ComicLauncher, except that it also sets a fixed title.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.comic.datafactory.ComicDetailDataFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class ComicDetailLauncher extends BrowserLauncher.AbsLauncher {
	public ComicDetailLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra, boolean jump2Msg) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, linkAddr,
				ComicDetailDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.comic_detail);
		IntentUtil.setListIndLoadingFillType(intent, 2);
		IntentUtil.setListErrFillType(intent, 2);
		IntentUtil.setContentViewId(intent, R.id.error_container);
		IntentUtil.setTitleText(intent, "漫画详情");
		// The title is set both on the intent and in the caller's bundle, so the putExtras that
		// follows carries the same value.
		IntentUtil.setTitleText(extra, "漫画详情");
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}
}
