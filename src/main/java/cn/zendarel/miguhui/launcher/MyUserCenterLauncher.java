/*
 * Builds the Intent for a list browser screen through getLaunchMeIntentExt, naming both
 * MyUserCenterDataFactory and its nested MyListItemCreator by class name, then copies the caller's
 * extras on.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.usercenter.datafactory.MyUserCenterDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class MyUserCenterLauncher extends BrowserLauncher.AbsLauncher {
    public MyUserCenterLauncher(Context context) {
        super(context);
    }

    @Override
    public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch) {
            // Both URL slots are null, so neither startUrl nor temporaryParams reaches the screen;
            // animMoveLaunch is ignored too.
            Intent i = ListBrowserActivity.getLaunchMeIntentExt(mContext, null, null, MyUserCenterDataFactory.class.getName(), MyUserCenterDataFactory.MyListItemCreator.class.getName());
            // A null Bundle simply skips the copy.
            if (extras != null){
            	i.putExtras(extras);
            }

            return i;
    }
}
