/*
 * Opens the user center list screen under a fixed title and the user center layout, with rows from
 * UserCenterDataFactory and its MyListItemCreator.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.usercenter.datafactory.UserCenterDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class UserCenterLauncher extends BrowserLauncher.AbsLauncher {

	public UserCenterLauncher(Context c) {
		super(c);
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {

		// No url reaches the list activity, so the url argument is ignored.
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(mContext, 
				null, null, UserCenterDataFactory.class.getName(), 
				UserCenterDataFactory.MyListItemCreator.class.getName());
		
		IntentUtil.setTitleText(intent, "用户中心");
		IntentUtil.setLayoutID(intent, R.layout.migu_act_user_center);
		// extparams is copied onto the intent only after the title and layout have been set.
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
		
	}
}
