/*
 * Builds the Intent for a tab browser screen filled by MySubscribeCenterDataFactory, using the
 * toptab_activity layout. The method's second argument, named hostUrl here, is forwarded as the
 * tab screen's second parameter, and the caller's extras are copied on.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.usercenter.datafactory.MySubscribeCenterDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;

public class MySubscribeCenterLauncher extends BrowserLauncher.AbsLauncher{
	public MySubscribeCenterLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String startUrl, String hostUrl, Bundle extras, boolean animMoveLaunch) {
        // Here the fourth argument is null, where MusicCategoryTabLauncher passes an int array.
        Intent intent = TabBrowserActivity.getLaunchMeIntent
                (this.mContext, hostUrl, MySubscribeCenterDataFactory.class.getName(), null);
        // The layout is set before the extras are copied in.
        IntentUtil.setLayoutID(intent, R.layout.toptab_activity);

        // A null Bundle simply skips the copy.
        if (extras != null) {
        	intent.putExtras(extras);
		}

		return intent;
	}
}
