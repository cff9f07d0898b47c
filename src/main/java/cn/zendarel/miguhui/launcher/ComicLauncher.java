/*
 * Builds the same comic detail intent as ComicDetailLauncher: ComicDetailDataFactory on
 * ListBrowserActivity with the comic_detail layout, fill type 2 for loading and errors, and the
 * error container id. Unlike ComicDetailLauncher, it sets no title text and ignores the title
 * argument.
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

public class ComicLauncher extends BrowserLauncher.AbsLauncher {
	public ComicLauncher(Context context) {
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
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}
}
