/*
 * Builds a tabbed news page with one tab for each entry in the tab list from InfoTabContainer.
 * Each tab is an Intent that opens a ListBrowserActivity, which uses
 * InformationListItemCreateFactory to load a PPS list URL for that tab's type. The indicator views
 * and labels made for each tab are kept in two arrays, and a tab-change listener recolors them so
 * the selected tab shows the main color. readTabs, or the offline path in onNetworkAvailable, must
 * size those arrays before createIndicatorView stores views into them.
 */
package cn.zendarel.miguhui.information.datafactory;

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
import cn.zendarel.miguhui.information.datamodule.InfoInfo;
import cn.zendarel.miguhui.information.datamodule.InfoTab;
import cn.zendarel.miguhui.information.datamodule.InfoTabContainer;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.json.stream.JsonObjectReader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonTabCreateFactory;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.CmccUtil;
import elmero.uiframe.widget.ScrollTabPagerWidget;
import elmero.util.NetworkManager;

public class InforTabCreateFactory extends AbstractJsonTabCreateFactory {

	/**
	 * Tab entries (name and type) that the tabs are built from; the indicator arrays are sized
	 * from it.
	 */
	private ArrayList<InfoTab> mInformationTabList;
	List<Intent> mTabIntents;
	/**
	 * Parallel arrays indexed by tab position, filled by createIndicatorView and read by the
	 * tab-change listener.
	 */
	private TextView[] textviewArray;
	private View[] indicators;
	private HomeActivity mHomeActivity;
	private String mTitle = null;
	private boolean mIsDetached = false;
	private static boolean IsLoadFromInternet = true;

	@Override
	protected View createIndicatorView(TabCreateSpec tabCreateSpec, int index) {
		// Screen width is split evenly over at most five tabs, matching setMaxVisibleTab(5): a
		// 1080-pixel screen with eight tabs gives each indicator 216 pixels, and the rest are
		// reached by scrolling.
		int width = mCallerActivity.getResources().getDisplayMetrics().widthPixels;
		int indicatorCount = (mInformationTabList.size() <= 5) ? mInformationTabList
				.size() : 5;

		View rootView = mCallerActivity.getLayoutInflater().inflate(
				R.layout.download_topbar_tab, null);

		rootView.setLayoutParams(new LinearLayout.LayoutParams(width
				/ indicatorCount, LinearLayout.LayoutParams.MATCH_PARENT));

		View indicator = rootView.findViewById(R.id.indicator);
		TextView toptab_text = (TextView) rootView
				.findViewById(R.id.toptab_text);
		// Only the first tab starts highlighted, since it is the one shown first; every other tab
		// starts with a transparent bar and grey text.
		if (index == 0) {
			indicator.setBackgroundColor(mCallerActivity.getResources()
					.getColor(R.color.home_main_color));
			toptab_text.setTextColor(mCallerActivity.getResources().getColor(
					R.color.home_main_color));
		} else {
			indicator.setBackgroundColor(Color.TRANSPARENT);
			toptab_text.setTextColor(Color.parseColor("#666666"));
		}

		indicators[index] = indicator;

		try {
			// An empty tab name falls back to the string resource in the spec; an exception from
			// setText is printed and the label stays unset.
			if (TextUtils.isEmpty(tabCreateSpec.mTabName)) {
				toptab_text.setText(tabCreateSpec.mTabNameRes);
			} else {
				toptab_text.setText(tabCreateSpec.mTabName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		textviewArray[index] = toptab_text;

		return rootView;

	}

	protected InforTabCreateFactory(TabBrowserActivity activity) {
		super(activity);

		// Tab data is initialised before the list is fetched, so the offline path in
		// onNetworkAvailable has tabs to size its arrays from.
		InfoTabContainer.intialTabData(activity);
		mInformationTabList = InfoTabContainer
				.getInfoTabList();

		mTabIntents = new ArrayList<Intent>();
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		
		// The widget is cast to ScrollTabPagerWidget and capped at five visible tabs, matching the
		// width split in createIndicatorView.
		final TabHost tabHost = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
		ScrollTabPagerWidget widget = (ScrollTabPagerWidget)tabHost.getTabWidget();
		if(widget != null){
			widget.setMaxVisibleTab(5);
		}
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (mCallerActivity instanceof TabBrowserActivity) {
                    // With a dummy tab, TabHost positions run one ahead of the indicator arrays,
                    // so TabHost index 3 maps to indicator 2.
                    int currentIndex = tabHost.getCurrentTab();
                    if (mCallerActivity.hasDummyTab())
                        currentIndex--;

                    // Every indicator is repainted on each change, so exactly one tab keeps the
                    // main color and the rest go back to grey.
                    for (int i = 0; i < indicators.length; i++) {
                        if (i == currentIndex) {
                            indicators[i].setBackgroundColor(mCallerActivity
                                    .getResources().getColor(
                                            R.color.home_main_color));
                            textviewArray[i]
                                    .setTextColor(mCallerActivity
                                            .getResources()
                                            .getColor(R.color.home_main_color));
                        } else {
                            indicators[i].setBackgroundColor(Color.TRANSPARENT);
                            textviewArray[i].setTextColor(Color
                                    .parseColor("#666666"));
                        }
                    }

                }
            }
        });

	}
	

	@Override
	public void onNetworkAvailable(NetworkInfo network) {
		// With no network, or on a CMCC network without a CMCC login, the remote tab fetch is
		// skipped. The arrays are sized from the locally initialised tab list, the loading
		// indicator is hidden, and onActivityCreate is run again with no saved state. Otherwise
		// the superclass handles the network event.
		if (!NetworkManager.isNetworkAvailable(mCallerActivity)
				|| (NetworkManager.isCMCCNetwork(mCallerActivity)
						&&!CmccUtil.isCmccLogged())) {
			indicators = new View[mInformationTabList.size()];
			textviewArray = new TextView[mInformationTabList.size()];
			mCallerActivity.hideLoadingIndicator();
			onActivityCreate(null);
		}else {
			super.onNetworkAvailable(network);
		}
	}

	@Override
	protected TabCreateSpec[] createTabCreateSpec() {
		TabCreateSpec[] tabSpecs = null;

		// An empty tab list gives a null spec array rather than a zero-length one.
		if (mInformationTabList.size() == 0) {
			tabSpecs = null;
		} else {
			tabSpecs = new TabCreateSpec[mInformationTabList.size()];
			for (int i = 0; i < mInformationTabList.size(); i++) {
				// Each tab's list page gets its request URL from the tab type and the item factory
				// by class name, plus hardware acceleration, the default recycler and the
				// pull-to-refresh layout.
				Intent intent = ListBrowserActivity.getLaunchMeIntent(
						mCallerActivity,
						null,
						getInformationUrl(mInformationTabList.get(i).InfoTabType),
						InformationListItemCreateFactory.class.getName(), null);

				IntentUtil.setHardwareAccelerate(intent, true);

				IntentUtil.setListViewRecycler(intent,
						DefaultListViewRecycler.class.getName());
				IntentUtil.setLayoutID(intent,
						R.layout.uif_pullrefresh_listview_layout);

				// Only the news type has a page id (840); for any other type the refer module id
				// is left unset on the intent.
				if (getInformationPageID(mInformationTabList.get(i).InfoTabType) != -1) {
					IntentUtil.setReferModuleId(intent,
							getInformationPageID(mInformationTabList.get(i).InfoTabType));
				}
				mTabIntents.add(intent);
				tabSpecs[i] = new TabCreateSpec(mInformationTabList.get(i).InfoTabName, -1, intent);
			}
			// The host activity's intent takes the refer module id of the first tab, the one shown
			// at start.
			if(tabSpecs!=null && tabSpecs.length>0){
				IntentUtil.setReferModuleId(mCallerActivity.getIntent(),
						IntentUtil.getReferModuleId(tabSpecs[0].mIntent));
			}
		}

		return tabSpecs;
	}

	private int getInformationPageID(int infoType) {
		switch (infoType) {
		case InformationListItemCreateFactory.INFO_TYPE_NEWS:
			return 840;
		default:
			break;
		}
		return -1;
	}

	/**
	 * Builds a PPS URI with requestid infolist_v1 and the tab type, then URL-decodes the whole
	 * string so percent-escapes in the query become literal characters. If decoding throws, the
	 * error is printed and null is returned.
	 */
	private String getInformationUrl(int infoType) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		String DETAIL_URL = null;
		param.add(new BasicNameValuePair("requestid", "infolist_v1"));
		param.add(new BasicNameValuePair("type", "" + infoType));
		Uri uri = UriBuilder.buildPPSUri(mCallerActivity, param);
		try {
			DETAIL_URL = URLDecoder.decode(uri.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return DETAIL_URL;
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();

		// Reapplies the title on resume: the title from the last readTabs response if it was
		// non-empty, otherwise the fixed default.
		if (mCallerActivity instanceof TitleBarActivity) {
			if (mCallerActivity.getTitleBar() != null) {
				if (!TextUtils.isEmpty(mTitle)) {
					mCallerActivity.setTitle(mTitle);
				} else {
					mCallerActivity.setTitle("热门头条");
				}
			}
		}
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	/**
	 * @see elmero.uiframe.datafactory.AbstractJsonTabCreateFactory#readTabs(com
	 *      .android.json.stream.JsonObjectReader)
	 */
	@Override
	protected boolean readTabs(JsonObjectReader jsonReader)
			throws UniformErrorException, Exception {
		
		// Parses the tab response into InfoInfo, keeps its title for onActivityResume, shows it or
		// the default title, and passes the server's entries and current type to InfoTabContainer.
		// Whether parsing succeeds or throws, the indicator arrays are sized from the tab list and
		// true is returned, so the tabs are still built from whatever list is on hand.
		try {
			InfoInfo infoInfo = new InfoInfo();
			jsonReader.readObject(infoInfo);

			mTitle = infoInfo.title;
			if (mCallerActivity instanceof TitleBarActivity) {
				if (mCallerActivity.getTitleBar() != null) {
					if (infoInfo.title != null && !infoInfo.title.isEmpty()) {
						mCallerActivity.setTitle(infoInfo.title);
					} else {
						mCallerActivity.setTitle("热门头条");
					}
				}
			}
			if (IsLoadFromInternet) {
				InfoTabContainer.UpdateTabData(mCallerActivity,
						infoInfo.entrys);
				InfoTabContainer.setDefaultInfoType(mCallerActivity,
						infoInfo.curtype);
			}

			// Sized after the container update so that the array lengths follow the tab list as it
			// stands now.
			indicators = new View[mInformationTabList.size()];
			textviewArray = new TextView[mInformationTabList.size()];

		} catch (Exception e) {
			indicators = new View[mInformationTabList.size()];
			textviewArray = new TextView[mInformationTabList.size()];

		}
		return true;
	}

}
