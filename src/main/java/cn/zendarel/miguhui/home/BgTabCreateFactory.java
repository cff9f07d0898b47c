/*
 * Base tab factory for screens with a background-style top tab bar. Before the parent's creation
 * runs, it points the intent at the migu_bg_toptab_activity layout. After creation it clears the
 * title bar background. It also colors every tab label white, and its own createTabCreateSpec
 * returns no specs.
 */
package cn.zendarel.miguhui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.PrimaryTabCreateFactory;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.util.IntentUtil;

public abstract class BgTabCreateFactory extends PrimaryTabCreateFactory {
    protected BgTabCreateFactory(TabBrowserActivity activity) {
        super(activity);
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        // Set before calling super, so the layout ID is already on the intent when the parent's
        // creation runs.
        IntentUtil.setLayoutID(mCallerActivity.getIntent(), R.layout.migu_bg_toptab_activity);
        super.onActivityCreate(savedInstanceState);
    }

    protected TabCreateSpec[] createTabCreateSpec() {
        return null;
    }

    @Override
    public void onActivityPostCreate(Bundle savedInstanceState) {
        super.onActivityPostCreate(savedInstanceState);
        // Resource 0 removes the title bar's background drawable.
        mCallerActivity.findViewById(R.id.simpletitlebar).setBackgroundResource(0);
    }

    protected View createIndicatorView(TabCreateSpec tabCreateSpec, int i) {
        View indicatorView = super.createIndicatorView(tabCreateSpec, i);
        // The indicator view must contain toptab_text, or the cast result is null and setTextColor
        // throws.
        TextView tv = (TextView) indicatorView.findViewById(R.id.toptab_text);
        tv.setTextColor(Color.WHITE);
        return indicatorView;
    }
}
