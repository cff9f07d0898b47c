/*
 * Produces the intent for the game detail page. ListBrowserActivity loads the url through
 * AppDetailDataFactory into the app detail layout, with fill type 2 for both its error and loading
 * views inside the loading_err_container region. NoTitleBar replaces the standard title bar, and
 * the fixed title is set on both the intent and the caller's bundle before that bundle is merged.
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

/**
 * 游戏详情跳转页面
 *
 */
public class GameDetailLauncher extends BrowserLauncher.AbsLauncher {

	public GameDetailLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle, boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, AppDetailDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.appdetail_layout);
		// Fill type 2 is used here for both the error view and the loading view, matching the live
		// detail launcher.
		IntentUtil.setListErrFillType(intent,2);//listview错误界面
		IntentUtil.setListIndLoadingFillType(intent,2);//listview加载界面
		IntentUtil.setContentViewId(intent, R.id.loading_err_container);//内容区域ID
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);//使用自定义的titlebar
		String title = "游戏详情";
		IntentUtil.setTitleText(intent,title);//设置title
		// The same title is applied to the caller's bundle too, before that bundle is copied into
		// the intent below.
		IntentUtil.setTitleText(bundle, title);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		
		return intent;
	}

}
