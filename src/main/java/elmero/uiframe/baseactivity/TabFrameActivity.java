package elmero.uiframe.baseactivity;

import android.view.View;
import android.widget.TabHost;

import elmero.uiframe.R;
import elmero.uiframe.widget.TabPagerHost;

/**
 * A browser activity whose content holds a TabHost (id android.R.id.tabhost) with one hosted
 * activity a tab, as TabActivity does. Without a layout of its own it shows uif_tab_content.
 */
public class TabFrameActivity extends AbstractBrowserActivity {
    protected TabHost mTabHost;
    private boolean mHasDummyTab;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View view = findViewById(android.R.id.tabhost);
        if (view instanceof TabHost && view != mTabHost) {
            mTabHost = (TabHost) view;
            mTabHost.setup(getLocalActivityManager());
        }
    }

    public TabHost getTabHost() {
        if (mTabHost == null) {
            setContentView(R.layout.uif_tab_content);
        }
        return mTabHost;
    }

    /**
     * A TabHost without tabs fails on selection, so an empty one gets a hidden placeholder tab at
     * index 0 (hasDummyTab then tells callers to shift their indices by one).
     */
    public void createEmptyTabIfNeed() {
        TabHost tabHost = getTabHost();
        if (tabHost != null && tabHost.getTabWidget().getTabCount() == 0) {
            View indicator = new View(this);
            indicator.setVisibility(View.GONE);
            tabHost.addTab(tabHost.newTabSpec("dummy").setIndicator(indicator)
                    .setContent(new TabPagerHost.DummyTabFactory(this)));
            mHasDummyTab = true;
        }
    }

    public boolean hasDummyTab() {
        return mHasDummyTab;
    }
}
