/*
 * Builds the Intent that opens a tab browser screen whose tabs come from
 * MusicCategoryTabCreateFactory, and passes any extras from the caller through to it.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.MusicCategoryTabCreateFactory;

import elmero.uiframe.activity.TabBrowserActivity;

public class MusicCategoryTabLauncher extends BrowserLauncher.AbsLauncher {
    public MusicCategoryTabLauncher(Context context) {
        super(context);
    }

    @Override
    public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch) {
        // The screen gets only the context, the factory class name and an int array holding 0;
        // startUrl, temporaryParams and animMoveLaunch are not used.
        Intent intent = TabBrowserActivity.getLaunchMeIntent(mContext, MusicCategoryTabCreateFactory.class.getName(), new int [] {0});
        // A null Bundle leaves the intent as it was built.
        if(extras != null) intent.putExtras(extras);
        return intent;
    }
}
