/*
 * Builds the tabs of a search results screen, one per entry in SearchRefData.SEARCH_TYPES, each
 * launching a list browser on a search URL built from the keyword and URL prefix passed in the
 * launching intent. createTabCreateSpec allocates the indicators array that createIndicatorView
 * fills, and onActivityPostCreate and the tab-change listener later recolor those stored indicator
 * views so that only the current tab's bar is highlighted. When the parent activity's factory is
 * an AppSearchHomeFactory, tab changes also push the selected search type to it. Pausing reports a
 * timed statistics event.
 */
package cn.zendarel.miguhui.search.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.search.itemdata.SearchRefData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractTabCreateFactory;
import elmero.uiframe.datafactory.PrimaryTabCreateFactory;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.util.CompareUtil;

public class AppSearchTabFactory extends PrimaryTabCreateFactory {
    /**
     * Public key name; it is not referenced anywhere in this class.
     */
    public static final String KEY_SEARCHURLCHANGE = "searchurlchange";
    /**
     * Underline views indexed by tab position; an entry stays null for any position
     * createIndicatorView never received, which is why both highlight loops test for null.
     */
    private View[] indicators;
    /**
     * Holds only the intents actually created, so after a skipped type its positions no longer
     * line up with the spec array positions.
     */
    List<Intent> mTabIntents;
    String mSearchAllUrl;
    String mSearchWord = null;
    String mUrlprefix = null;
    int mCurrentFromTag;

    protected AppSearchTabFactory(TabBrowserActivity callerActivity) {
        super(callerActivity);
        // The window background is set on the UI thread through runOnUiThread because the factory
        // may be constructed before the window is ready for direct changes.
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallerActivity.getWindow().setBackgroundDrawableResource(R.color.app_search_bg);
            }
        });
        mSearchAllUrl = IntentUtil.getContentUrl(mCallerActivity.getIntent());
        mSearchWord = mCallerActivity.getIntent().getStringExtra("searchWord");
        mUrlprefix = mCallerActivity.getIntent().getStringExtra("urlprefix");
        // Defaults to 6 when the intent carries no currentFromTag extra.
        mCurrentFromTag = mCallerActivity.getIntent().getIntExtra("currentFromTag", 6);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The intent extras are read again here so the fields reflect the activity's intent at
        // creation time as well as at construction.
        mSearchAllUrl = IntentUtil.getContentUrl(mCallerActivity.getIntent());
        mSearchWord = mCallerActivity.getIntent().getStringExtra("searchWord");
        mUrlprefix = mCallerActivity.getIntent().getStringExtra("urlprefix");
        mCurrentFromTag = mCallerActivity.getIntent().getIntExtra("currentFromTag", 6);
        final TabHost tabHost = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Only a parent TabBrowserActivity whose factory is an AppSearchHomeFactory is
                // updated; otherwise the tab change leaves the indicators untouched.
                Activity actParent = mCallerActivity.getParent();
                if (actParent instanceof TabBrowserActivity) {
                    AbstractTabCreateFactory factory = ((TabBrowserActivity) actParent).getTabCreateFactory();
                    if (factory instanceof AppSearchHomeFactory) {
                        int curTab = tabHost.getCurrentTab();
                        // A dummy tab occupies position 0 of the TabHost, so the current tab is
                        // shifted down by one to match SEARCH_TYPES and indicator positions; with
                        // a dummy tab and TabHost position 2, curTab becomes 1.
                        if (mCallerActivity.hasDummyTab()) {
                            curTab--;
                        }
                        ((AppSearchHomeFactory) factory).setAssociateType(SearchRefData.SEARCH_TYPES[curTab]);
                        for (int i = 0; i < indicators.length; i++) {
                            if (indicators[i] != null) {
                                if (i == curTab) {
                                    indicators[i].setBackgroundColor(mCallerActivity.getResources().getColor(R.color.tab_position_color));
                                } else {
                                    indicators[i].setBackgroundColor(Color.TRANSPARENT);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        // Target 401 matches the component id returned by getUniComponentInfo; the start and end
        // times are the resume and pause timestamps held by the superclass.
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(401).
                setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        builder.build().report();
    }

    @Override
    protected View createIndicatorView(TabCreateSpec spec, int index) {
        View view = mCallerActivity.getLayoutInflater().inflate(R.layout.download_topbar_tab, null);
        View indicator = view.findViewById(R.id.indicator);
        // The first tab starts highlighted; later highlighting is done by onActivityPostCreate and
        // the tab-change listener using the view stored below.
        if (index == 0) {
            indicator.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.tab_position_color));
        } else {
            indicator.setBackgroundColor(Color.TRANSPARENT);
        }
        // Relies on createTabCreateSpec having already allocated indicators with one slot per
        // spec.
        indicators[index] = indicator;
        TextView tabText = (TextView) view.findViewById(R.id.toptab_text);
        try {
            // A non-empty tab name takes precedence; otherwise the name resource id is used.
            if (TextUtils.isEmpty(spec.mTabName)) {
                tabText.setText(spec.mTabNameRes);
            } else {
                tabText.setText(spec.mTabName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityPostCreate(Bundle savedInstanceState) {
        super.onActivityPostCreate(savedInstanceState);
        TabHost mTabHost = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
        // Applies the same highlight rule as the tab-change listener once the TabHost has settled
        // on its initial tab, which may differ from the tab 0 highlighted at creation.
        int curTab = mTabHost.getCurrentTab();
        if (mCallerActivity.hasDummyTab()) {
            curTab--;
        }
        for (int i = 0; i < indicators.length; i++) {
            if (indicators[i] != null) {
                if (i == curTab) {
                    indicators[i].setBackgroundColor(mCallerActivity.getResources().getColor(R.color.tab_position_color));
                } else {
                    indicators[i].setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    protected TabCreateSpec[] createTabCreateSpec() {
        mTabIntents = new ArrayList<Intent>();
        final TabCreateSpec[] factorySpecs = new TabCreateSpec[SearchRefData.SEARCH_TYPES.length];
        Intent tabIntent = null;
        for (int i = 0; i < SearchRefData.SEARCH_TYPES.length; i++) {
            // The first type gets the AppSearchAllDataFactory list; every other type uses
            // AppSearchOrderDataFactory.
            if (i == 0) {
                tabIntent = ListBrowserActivity.getLaunchMeIntent(mCallerActivity, null, getSearchUrl(SearchRefData.SEARCH_TYPES[i]),
                        AppSearchAllDataFactory.class.getName(), null);
            } else {
                // In green mode the app and game types are skipped, leaving their spec slots null
                // and adding no intent for them.
                if (MiguApplication.isGreenMode(mCallerActivity) && (CompareUtil.compareString(SearchRefData.SEARCH_TYPES[i], "app") || CompareUtil.compareString(SearchRefData.SEARCH_TYPES[i], "game"))) {
                    continue;
                }
                tabIntent = ListBrowserActivity.getLaunchMeIntent(mCallerActivity, null, getSearchUrl(SearchRefData.SEARCH_TYPES[i]),
                        AppSearchOrderDataFactory.class.getName(), null);
            }
            mTabIntents.add(tabIntent);
            factorySpecs[i] = new TabCreateSpec(SearchRefData.SEARCH_TYPE_NAMES[i], -1, tabIntent);
        }
        // Sized from the spec array, nulls included, so indicator positions match SEARCH_TYPES
        // positions.
        indicators = new View[factorySpecs.length];
        return factorySpecs;
    }

    private String getSearchUrl(String xType) {
        String url = getCommonSearchUrl(xType);
        try {
            // Decoding the whole URL also undoes the outer of the two keyword encodings applied in
            // getCommonSearchUrl.
            url = URLDecoder.decode(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private String getCommonSearchUrl(String xType) {
        String encodeKeyword = mSearchWord;
        try {
            // Double encoding turns a b into a+b and then a%2Bb. On null input the exception is
            // caught and the raw value is concatenated, so the URL gets the text null.
            encodeKeyword = URLEncoder.encode(URLEncoder.encode(mSearchWord, "UTF-8"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url;
        // A supplied prefix is used exactly as given, so it must already end where query
        // parameters can be appended. The default base address gets a ? added.
        if (TextUtils.isEmpty(mUrlprefix)) {
            url = MiguApplication.getServiceAddress(mCallerActivity).getPPSBaseAddress() + "?";
        } else {
            url = mUrlprefix;
        }
        // xType all, in any letter case, selects searchall_index_v1; any other type selects
        // search_channel_v1.
        url = url + "requestid=" + ("all".equalsIgnoreCase(xType) ? "searchall_index_v1" : "search_channel_v1") + "&keyword=" + encodeKeyword + "&xType=" + xType;
        return url;
    }

    /**
     * Returns null until createTabCreateSpec has run.
     */
    public List<Intent> getTabIntents() {
        return mTabIntents;
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        return new UniComponentInfo(401, "搜索", "");
    }
}
