/*
 * Opens a settings list screen whose rows come from SettingPageDataFactory and its
 * MyListItemCreator, under a fixed title text.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.setting.SettingPageDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.IntentUtil;

public class SettingLauncher extends BrowserLauncher.AbsLauncher {

	public SettingLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {

		// No url is passed to the list activity, so the url argument is ignored.
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(mContext, 
				null, null, SettingPageDataFactory.class.getName(), 
				SettingPageDataFactory.MyListItemCreator.class.getName());
		
		// This IntentUtil is the elmero.uiframe helper, not the app's own class of the same name.
		IntentUtil.setTitleText(intent, "设置");
		
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
		
	}
}
