/*
 * Builds the rank page's scrolling tab bar with one tab per entry in the RankTabContainer tab
 * list. Each tab opens a ListBrowserActivity whose items come from RankListItemCreateFactory.
 * readTabs parses a RankInfo that updates RankTabContainer's tab data and default type. When the
 * network check in onNetworkAvailable fails, the tabs are set up from the list already held. Both
 * paths allocate the indicators and textviewArray arrays, which createIndicatorView fills and the
 * tab-change listener recolors, so they must be allocated before any indicator view is created.
 * Page-time events are reported on pause, or when the window's decor view detaches.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.rank.datamodule.RankInfo;
import cn.zendarel.miguhui.rank.datamodule.RankTab;
import cn.zendarel.miguhui.rank.datamodule.RankTabContainer;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.json.stream.JsonObjectReader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonTabCreateFactory;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.CmccUtil;
import elmero.uiframe.widget.ScrollTabPagerWidget;
import elmero.util.NetworkManager;
import elmero.util.Utils;

public class RankNewTabCreateFactory extends AbstractJsonTabCreateFactory {
    /**
     * Static, and read only in readTabs, where it decides whether RankTabContainer is updated from
     * the response.
     */
    private static boolean IsLoadFromInternet = true;
    /**
     * Per-tab underline views and labels, indexed by tab position excluding any dummy tab.
     * Allocated in readTabs or onNetworkAvailable and filled by createIndicatorView.
     */
    private View[] indicators;
    private TextView[] textviewArray;
    /**
     * True while the window's decor view is detached; onActivityPause skips its report then.
     */
    private boolean mIsDetached = false;
    private HomeActivity mHomeActivity;
    /**
     * List reference taken from RankTabContainer in the constructor. Its size drives the arrays,
     * the tab specs and the indicator widths.
     */
    private ArrayList<RankTab> mRankTabList;
    List<Intent> mTabIntents;
    protected RankNewTabCreateFactory(TabBrowserActivity activity) {
        super(activity);
        // Tab data is initialised before the list is read, so mRankTabList is usable from
        // construction on.
        RankTabContainer.intialTabData(activity);
        mRankTabList = RankTabContainer.getRankTabList();
        mTabIntents = new ArrayList<Intent>();
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        final TabHost tabHost = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
        ScrollTabPagerWidget tabWidget = (ScrollTabPagerWidget) tabHost.getTabWidget();
        if (tabWidget != null) {
            // Matches the six-tab cap used for indicator widths in createIndicatorView.
            tabWidget.setMaxVisibleTab(6);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                if (mCallerActivity instanceof TabBrowserActivity) {
                    int index = tabHost.getCurrentTab();
                    // The indicator arrays hold only real tabs, so a dummy tab shifts the index:
                    // with a dummy tab and current tab 2, array slot 1 is highlighted.
                    if (mCallerActivity.hasDummyTab()) {
                        index--;
                    }
                    // Highlights the selected slot in the main color, and resets every other slot
                    // to a transparent bar with #666666 text.
                    for (int i = 0; i < indicators.length; i++) {
                        if (i == index) {
                            indicators[i].setBackgroundColor(mCallerActivity.getResources().getColor(
                                    R.color.home_main_color));
                            textviewArray[i].setTextColor(mCallerActivity.getResources().getColor(
                                    R.color.home_main_color));
                        } else {
                            indicators[i].setBackgroundColor(0);
                            textviewArray[i].setTextColor(Color.parseColor("#666666"));
                        }
                    }
                }
            }
        });

        View decorView = mCallerActivity.getWindow().getDecorView();
        // Detach reporting is set up only when the root activity is a HomeActivity.
        Activity activity = Utils.getRootActivity(mCallerActivity);
        if (activity instanceof HomeActivity) {
            mHomeActivity = (HomeActivity) activity;
            if (decorView != null) {
                decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Reports only when this activity is the home screen's current page. The
                        // report has target 904 and ends at the detach time rather than at a pause
                        // time.
                        mIsDetached = true;
                        boolean isCurrentTab = false;
                        if (mHomeActivity != null) {
                            isCurrentTab = (mHomeActivity.getCurrentActivity() == mCallerActivity);
                        }
                        if (!(mHomeActivity != null) || !isCurrentTab) {
                            return;
                        }

                        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
                        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                                .setTarget(904)
                                .setEvent(4)
                                .setStartTime(__act_resume_time)
                                .setEndTime(System.currentTimeMillis());
                        builder.build().report();
                    }

                    @Override
                    public void onViewAttachedToWindow(View v) {
                        mIsDetached = false;
                    }
                });
            }
        }
    }

    @Override
    public void onNetworkAvailable(NetworkInfo info) {
        if (TextUtils.isEmpty(IntentUtil.getTitleText(mCallerActivity.getIntent()))) {
            // Uses this title only when the launching intent carries none.
            mCallerActivity.setTitle("榜单");
        }
        // Goes on with normal loading only when a network is up and, on a CMCC network, the user
        // is logged in. Otherwise the tabs are built without loading: the arrays are sized to the
        // current tab list, the loading indicator is hidden, and onActivityCreate is called
        // directly to wire up the tab listener.
        if (NetworkManager.isNetworkAvailable(mCallerActivity)
                && (!NetworkManager.isCMCCNetwork(mCallerActivity) || CmccUtil.isCmccLogged())) {
            super.onNetworkAvailable(info);
        } else {
            indicators = new View[mRankTabList.size()];
            textviewArray = new TextView[mRankTabList.size()];
            mCallerActivity.hideLoadingIndicator();
            onActivityCreate(null);
        }

    }

    @Override
    protected TabCreateSpec[] createTabCreateSpec() {
        // Each tab gets a list intent for its rank type URL, with RankListItemCreateFactory as the
        // item factory, hardware acceleration and the default recycler. A page id is attached only
        // for types getRankPageID knows, and each intent is also kept in mTabIntents.
        TabCreateSpec[] specs = new TabCreateSpec[mRankTabList.size()];
        for (int i = 0; i < mRankTabList.size(); i++) {
            Intent intent = ListBrowserActivity.getLaunchMeIntent(mCallerActivity, null,
                    getRankUrl(mRankTabList.get(i).RankTabType), RankListItemCreateFactory.class.getName(),
                    null);
            IntentUtil.setHardwareAccelerate(intent, true);
            IntentUtil.setListViewRecycler(intent, DefaultListViewRecycler.class.getName());
            if (getRankPageID(mRankTabList.get(i).RankTabType) != -1) {
                IntentUtil.setReferModuleId(intent, getRankPageID(mRankTabList.get(i).RankTabType));
            }
            mTabIntents.add(intent);
            specs[i] = new TabCreateSpec(mRankTabList.get(i).RankTabName, -1, intent);
        }
        // Copies the first tab's refer module id onto this activity's intent; if the first tab is
        // music, the id becomes 843.
        if (specs != null && specs.length > 0) {
            IntentUtil.setReferModuleId(mCallerActivity.getIntent(), IntentUtil.getReferModuleId(specs[0].mIntent));
        }

        return specs;
    }

    /**
     * Maps a rank type, ignoring case, to its statistics page id; -1 means no id is attached.
     */
    private int getRankPageID(String type) {
        if ("music".equalsIgnoreCase(type)) {
            return 843;
        } else if ("comic".equalsIgnoreCase(type)) {
            return 841;
        } else if ("cartoon".equalsIgnoreCase(type)) {
            return 842;
        } else if ("read".equalsIgnoreCase(type)) {
            return 844;
        } else if ("video".equalsIgnoreCase(type)) {
            return 840;
        } else if ("game".equalsIgnoreCase(type)) {
            return 845;
        }
        return -1;
    }

    private String getRankUrl(String type) {
        List<BasicNameValuePair> formValuePairs = new ArrayList<BasicNameValuePair>();
        formValuePairs.add(new BasicNameValuePair("requestid", "ranklist_v2"));
        formValuePairs.add(new BasicNameValuePair("ranktype", type));
        // The query carries requestid=ranklist_v2 and the rank type, and the built URI is then
        // URL-decoded.
        Uri uri = UriBuilder.buildPPSUri(mCallerActivity, formValuePairs);
        String url = null;
        try {
            // If decoding throws, the stack trace is printed and null is returned.
            url = URLDecoder.decode(uri.toString());
        } catch (Exception e) {

            e.printStackTrace();
        }
        return url;
    }

    protected View createIndicatorView(TabCreateSpec spec, int tabIndex) {
        // Each indicator gets an equal share of the screen width, with at most six sharing it: a
        // 1080 px screen with 4 tabs gives 270 px each, and with 8 tabs gives 180 px each.
        int screenWidth = mCallerActivity.getResources().getDisplayMetrics().widthPixels;
        View v = mCallerActivity.getLayoutInflater().inflate(R.layout.download_topbar_tab, null);
        int temCount = (mRankTabList.size() <= 6) ? mRankTabList.size() : 6;
        v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / temCount,
                LinearLayout.LayoutParams.MATCH_PARENT));
        View indicator = v.findViewById(R.id.indicator);
        TextView textView = (TextView) v.findViewById(R.id.toptab_text);
        // Only tab 0 starts highlighted; later selections are recolored by the tab-change
        // listener.
        if (tabIndex == 0) {
            indicator.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.home_main_color));
            textView.setTextColor(mCallerActivity.getResources().getColor(R.color.home_main_color));
        } else {
            indicator.setBackgroundColor(0);
            textView.setTextColor(Color.parseColor("#666666"));
        }
        // Writes into arrays that must already be sized to the tab list.
        indicators[tabIndex] = indicator;
        try {
            // Uses the name resource when no text name is given. If setting the text fails, the
            // error is printed and the view is still returned.
            if (TextUtils.isEmpty(spec.mTabName)) {
                textView.setText(spec.mTabNameRes);
            } else {
                textView.setText(spec.mTabName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        textviewArray[tabIndex] = textView;
        return v;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

    }

    @Override
    protected boolean readTabs(JsonObjectReader jsonReader) throws UniformErrorException, Exception {
        RankInfo rankInfo = new RankInfo();
        // On success, RankTabContainer gets the response's entries and current type. Any failure
        // is swallowed. Both paths allocate the indicator arrays, and true is returned either way.
        try {
            jsonReader.readObject(rankInfo);
            if (IsLoadFromInternet) {
                RankTabContainer.UpdateTabData(mCallerActivity, rankInfo.entrys);
                RankTabContainer.setDefaultRankType(mCallerActivity, rankInfo.curtype);
            }
            indicators = new View[mRankTabList.size()];
            textviewArray = new TextView[mRankTabList.size()];

        } catch (Exception e) {
            indicators = new View[mRankTabList.size()];
            textviewArray = new TextView[mRankTabList.size()];
        }
        return true;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Skipped while the decor view is detached; in that state only the detach listener
        // reports.
        if (!mIsDetached) {
            MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
            builder.setPageId(904)
                    .setTarget(904)
                    .setEvent(4)
                    .setStartTime(__act_resume_time)
                    .setEndTime(__act_pause_time);
            builder.build().report();
        }
    }

}
