/*
 * Opens a category list screen that loads the url through VideoCategoryListDataFactory with the
 * filter list layout.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.VideoCategoryListDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class VideoCategoryListLauncher extends BrowserLauncher.AbsLauncher {

	public VideoCategoryListLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
	        boolean need_logged) {
	    Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, url, VideoCategoryListDataFactory.class.getName(), null);
	    // The fill type of 1 and the layout are both set before extparams is merged.
	    IntentUtil.setListIndLoadingFillType(intent, 1);
	    IntentUtil.setLayoutID(intent, R.layout.migu_filter_listview_layout);
		if(extparams!=null) {
	        intent.putExtras(extparams);
	    }
	    return intent;
	}

}
