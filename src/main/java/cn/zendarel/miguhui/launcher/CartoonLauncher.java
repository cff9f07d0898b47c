/*
 * Builds the intent that opens a comic detail page in the list-browser activity, with
 * CartoonTabCreateFactory named as the factory for its content.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.cartoon.datafactory.CartoonTabCreateFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class CartoonLauncher extends BrowserLauncher.AbsLauncher {
    public CartoonLauncher(Context context) {
        super(context);
    }

    /**
     * The page has no title bar and uses the comic detail layout. It uses fill type 2 for both the
     * loading indicator and the error view, and R.id.error_container as the content view id.
     */
    @Override
    public Intent getLaunchIntent(String title, String url, Bundle bundle, boolean flag) {
        Intent launchMeIntent = ListBrowserActivity.getLaunchMeIntent(this.mContext, null, url, CartoonTabCreateFactory.class.getName(), null);
        IntentUtil.setTitleBarClass(launchMeIntent, NoTitleBar.class);
        IntentUtil.setLayoutID(launchMeIntent, R.layout.migu_cartoon_detail_layout);
        IntentUtil.setListIndLoadingFillType(launchMeIntent, 2);
        IntentUtil.setListErrFillType(launchMeIntent, 2);
        IntentUtil.setContentViewId(launchMeIntent, R.id.error_container);
        return launchMeIntent;
    }
}
