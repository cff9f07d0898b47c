/*
 * Does the same as CartoonChapterDataLauncher, with the same factory and list browser, but sets
 * "isCartoon" to false to give the comic variant of the chapter list. The caller's extras are
 * merged after the flag, so they can replace it.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.cartoon.datafactory.CartoonChapterDataFactory;
import cn.zendarel.miguhui.app.BrowserLauncher;

import elmero.uiframe.activity.ListBrowserActivity;

public class CartoonComicChapterDataLauncher extends BrowserLauncher.AbsLauncher {

	public CartoonComicChapterDataLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jump2Msg) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, linkAddr, CartoonChapterDataFactory.class.getName(), null);
		intent.putExtra("isCartoon", false);
		if(extra!=null){
			intent.putExtras(extra);
		}
		return intent;
	}

}
