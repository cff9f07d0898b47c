/*
 * Builds the list-browser intent for a cartoon chapter list. The link address and the
 * CartoonChapterDataFactory name go to ListBrowserActivity, the "isCartoon" flag is set to true,
 * and the caller's extras are merged last.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.cartoon.datafactory.CartoonChapterDataFactory;
import cn.zendarel.miguhui.app.BrowserLauncher;

import elmero.uiframe.activity.ListBrowserActivity;

public class CartoonChapterDataLauncher extends BrowserLauncher.AbsLauncher {

	public CartoonChapterDataLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jump2Msg) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, linkAddr, CartoonChapterDataFactory.class.getName(), null);
		// Setting true here is the only difference from CartoonComicChapterDataLauncher, which
		// uses the same factory with false.
		intent.putExtra("isCartoon", true);
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}
	
	

}
