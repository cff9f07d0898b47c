/*
 * Produces the intent for the information tab screen. TabBrowserActivity loads the url through
 * InforTabCreateFactory, the fixed hot headlines title and the info tab layout are set, and any
 * caller extras are merged in last.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.information.datafactory.InforTabCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;

public class InformationListLauncher extends BrowserLauncher.AbsLauncher{

	public InformationListLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url,
			Bundle bundle, boolean fullscreen) {
		 // This screen uses TabBrowserActivity, whose getLaunchMeIntent takes no referer argument,
		 // unlike the list browser.
		 Intent intent = TabBrowserActivity.getLaunchMeIntent(
		mContext,url,
				InforTabCreateFactory.class.getName(), null);
		 String title = "热门头条";
		 IntentUtil.setTitleText(intent, title);// 标题内容
		 IntentUtil.setLayoutID(intent, R.layout.info_tab_activity);
		 
		 // Caller extras are merged after the title and layout are set.
		 if (bundle != null) {
			 intent.putExtras(bundle);
		 }
		return intent;
	}
}
