/*
 * Builds the list-browser intent for an app detail page from AppDetailDataFactory and
 * appdetail_layout, with NoTitleBar, loading and error fill types both 2 and loading_err_container
 * as content view id.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.detail.datafactory.AppDetailDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.widget.NoTitleBar;

public class AppDetailLauncher extends BrowserLauncher.AbsLauncher {
	public AppDetailLauncher(Context context) {
		super(context);
	}

	/**
	 * param is the list source; url and isNewTask are not read. The title is cleared on both the
	 * intent and the caller's bundle before the bundle is merged in.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, param, AppDetailDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.appdetail_layout);
		IntentUtil.setListErrFillType(intent, 2);
		IntentUtil.setListIndLoadingFillType(intent, 2);
		IntentUtil.setContentViewId(intent, R.id.loading_err_container);
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		IntentUtil.setTitleText(intent, "");
		IntentUtil.setTitleText(bundle, "");
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
