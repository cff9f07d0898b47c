/*
 * Builds the list-browser intent for the bookmark list, titled with the Chinese for "my
 * bookmarks".
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.book.datafactory.LocalBookMarkLoader;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class BookMarkLauncher extends BrowserLauncher.AbsLauncher {

	public BookMarkLauncher(Context context) {
		super(context);
	}
	
	/**
	 * Uses the two-argument getLaunchMeIntent with only the LocalBookMarkLoader class name, so url
	 * and param are not passed on.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle,boolean isNewTask) {
		Intent intent;
		intent = ListBrowserActivity.getLaunchMeIntent(mContext, LocalBookMarkLoader.class.getName());
		IntentUtil.setTitleText(intent, "我的书签");
		if(bundle != null){			
			intent.putExtras(bundle);
		}
		return intent;
	}
}
