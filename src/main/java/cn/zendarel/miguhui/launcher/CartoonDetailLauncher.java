/*
 * Builds the cartoon detail screen on ListBrowserActivity with CartoonDetailDataFactory. It
 * replaces the default title bar with NoTitleBar, uses a custom layout and merges the caller's
 * extras last.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.cartoon.datafactory.CartoonDetailDataFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class CartoonDetailLauncher extends BrowserLauncher.AbsLauncher {
	public CartoonDetailLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jump2Msg) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, linkAddr, CartoonDetailDataFactory.class.getName(), null);
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);		
		IntentUtil.setLayoutID(intent, R.layout.migu_cartoon_detail_layout);
		// The loading and error fill types are both 2, and errors go to R.id.error_container.
		// These are the same settings that ComicDetailLauncher and ComicLauncher use with their
		// own layouts.
		IntentUtil.setListIndLoadingFillType(intent, 2);
		IntentUtil.setListErrFillType(intent, 2);
		IntentUtil.setContentViewId(intent, R.id.error_container);
		if(extra!=null){
			intent.putExtras(extra);
		}
		return intent;
	}
}
