/*
 * Builds the intent that opens the history screen as a tab browser whose tabs come from
 * CollectTabFactory, marked with parentType CURRENT_PARENTTYPE. The tabs to open are read from the
 * optional moreUri through getDefaultTabs. A missing URI, a parse failure or a null result all
 * fall back to the first tab. The title bar, title text and layout are then set on the intent
 * through IntentUtil.
 */
package cn.zendarel.miguhui.history.launcher;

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

public class HistoryRecodeTabLauncher extends BrowserLauncher.AbsLauncher {

    public static final int CURRENT_PARENTTYPE = 1;

    public HistoryRecodeTabLauncher(Context context) {
        super(context);
    }

    @Override
    public Intent getLaunchIntent(String searchOption, String moreUri, Bundle bundle, boolean external) {
        int[] tabs = null;
        if (!TextUtils.isEmpty(moreUri)) {
            // Any exception from parsing or tab lookup is swallowed, which leaves tabs null so the
            // default below applies.
            try {
                final Uri uri = Uri.parse(moreUri);
                tabs = getDefaultTabs(uri);
            } catch (Exception e) {
            }
        }
        if (tabs == null) {
            tabs = new int[] { 0 };
        }
        Intent intent = TabBrowserActivity.getLaunchMeIntent(mContext, CollectTabFactory.class.getName(), tabs);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Set after putExtras, so a parentType key in the caller's bundle is replaced by 1.
        intent.putExtra("parentType", CURRENT_PARENTTYPE);
        IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
        IntentUtil.setTitleText(intent, "历史记录");
        IntentUtil.setLayoutID(intent, R.layout.act_collect_tab_layout);
        return intent;
    }

}
