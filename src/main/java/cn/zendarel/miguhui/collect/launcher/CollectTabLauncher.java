/*
 * Builds the intent that opens the tabbed favourites screen. It turns an optional index string
 * into the tab indices to open and falls back to the first tab. It then copies any extra data onto
 * the intent and sets the title bar class, title text and layout that the tab activity will use.
 */
package cn.zendarel.miguhui.collect.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.collect.datafactory.CollectTabFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class CollectTabLauncher extends BrowserLauncher.AbsLauncher {
    public CollectTabLauncher(Context context) {
        super(context);
    }

    public Intent getLaunchIntent(String className, String indexString, Bundle extraData, boolean resetTask) {
        int[] defaultTabs = null;
        // A malformed index string is ignored, so the screen still opens. For example, a null or
        // unparsable indexString ends with tabs {0}.
        if (!TextUtils.isEmpty(indexString)) {
            try {
                defaultTabs = getDefaultTabs(Uri.parse(indexString));
            } catch (Exception e) {
            }
        }
        if (defaultTabs == null) {
            defaultTabs = new int[]{0};
        }
        Intent launchMeIntent = TabBrowserActivity.getLaunchMeIntent(this.mContext, CollectTabFactory.class.getName(), defaultTabs);
        if (extraData != null) {
            launchMeIntent.putExtras(extraData);
        }
        IntentUtil.setTitleBarClass(launchMeIntent, NoTitleBar.class);
        IntentUtil.setTitleText(launchMeIntent, "收藏");
        IntentUtil.setLayoutID(launchMeIntent, R.layout.act_collect_tab_layout);
        return launchMeIntent;
    }
}
