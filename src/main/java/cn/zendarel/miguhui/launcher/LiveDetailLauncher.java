/*
 * Produces the intent for a live broadcast detail page. ListBrowserActivity loads the url through
 * LiveDetailDataFactory with NoTitleBar, the live detail layout, fill type 2 for both loading and
 * error views in the error_container region, hardware acceleration and DefaultListViewRecycler.
 * After the caller's extras are merged, it adds a tab extra read from the url's tab query
 * parameter.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.live.datafactory.LiveDetailDataFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

/**
 * 线上直播详情 Launcher
 *
 */
public class LiveDetailLauncher extends BrowserLauncher.AbsLauncher {

	public LiveDetailLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle, boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, LiveDetailDataFactory.class.getName(), null);
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);//使用自定义NoTitleBar
		IntentUtil.setLayoutID(intent, R.layout.migu_live_detail_layout);//设置布局文件
		IntentUtil.setListIndLoadingFillType(intent,2);//listview加载界面
		IntentUtil.setListErrFillType(intent,2);//listview错误界面
		IntentUtil.setContentViewId(intent,R.id.error_container);//内容区域ID
		IntentUtil.setHardwareAccelerate(intent,true);
		IntentUtil.setListViewRecycler(intent, DefaultListViewRecycler.class.getName());
		
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The tab extra is added after putExtras, so it replaces any tab value the caller's bundle
		// carried.
		int tab = getTabPosition(url);
		intent.putExtra("tab",tab);
		return intent;
	}
	
	/**
	 * Reads the tab query parameter as an int. A missing or empty value becomes "0". A value that
	 * does not parse, such as "a1" or one beyond int range, leaves the result at 0. For example,
	 * "?tab=2" gives 2.
	 */
	private int getTabPosition(String url){
		Uri uri = Uri.parse(url);
		String tabValue = uri.getQueryParameter("tab");
		if(tabValue ==null || TextUtils.isEmpty(tabValue)){
			tabValue = "0";
		}
		int tab =0;
		try {
			tab = Integer.parseInt(tabValue);
		} catch (Exception e) {
		}
		return tab;
	}
}
