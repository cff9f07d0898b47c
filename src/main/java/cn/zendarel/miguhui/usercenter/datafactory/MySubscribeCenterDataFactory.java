/*
 * Builds a tabbed subscription page with one tab per SubscribeTab from SubscribeTabBuilder. Each
 * tab launches a list browser driven by SubscribeDataFactory, with the tab's type passed in the
 * "subscribetype" extra. The constructor takes the starting type from the intent's content URL and
 * falls back to "live". createIndicatorView stores each tab's indicator and label in arrays by
 * index. The listener set in onActivityCreate recolors those arrays on each tab change, and then
 * the starting tab is selected. When the activity has a dummy tab, TabHost positions run one ahead
 * of mTabs positions.
 */
package cn.zendarel.miguhui.usercenter.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.subscribe.datafactory.SubscribeDataFactory;
import cn.zendarel.miguhui.usercenter.datamode.SubscribeTab;
import cn.zendarel.miguhui.usercenter.datamode.SubscribeTabBuilder;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.ArrayList;
import java.util.Collection;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.PrimaryTabCreateFactory;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.widget.ScrollTabPagerWidget;

public class MySubscribeCenterDataFactory extends PrimaryTabCreateFactory {
	private String currentsubscribe ="live";
	private TabHost mTabHost;
	private ArrayList<SubscribeTab> mTabs = SubscribeTabBuilder.getSubscribeTabs();
	private View[] indicators;
	private TextView[] textviewArray;
	
	static public class MyListItemCreator extends AbstractListItemCreator {
		public MyListItemCreator(Activity ma) {
			super(ma);
		}

		@SuppressWarnings("rawtypes")
		public Collection createListItems() {
			return new ArrayList<Object>();
		}
	};
	
	protected MySubscribeCenterDataFactory(TabBrowserActivity caller) {
		super(caller);
		//获得当前的二级目录
		String url = IntentUtil.getContentUrl(caller.getIntent());
		currentsubscribe = SubscribeTabBuilder.getCurrentSubscribeTab(url);
		if(TextUtils.isEmpty(currentsubscribe)){
			currentsubscribe = "live";
		}
		
		// Both arrays are sized from mTabs, because createIndicatorView writes to them by the same
		// index.
		indicators = new View[mTabs.size()];
		textviewArray = new TextView[mTabs.size()];
		
	}

	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		mTabHost = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
		ScrollTabPagerWidget tabWidget = (ScrollTabPagerWidget) mTabHost
				.getTabWidget();
		if (tabWidget != null)
			// tabhost 可以适应tab
			tabWidget.setMaxVisibleTab(6);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ((mCallerActivity instanceof TabBrowserActivity)) {
					int i = mTabHost.getCurrentTab();
					// Shifts the TabHost position back by one so it lines up with the indicator
					// arrays when a dummy tab comes first.
					if (mCallerActivity.hasDummyTab())
						i -= 1;

					// Highlights only the selected tab and greys every other one, and returns once
					// all indicators are visited.
					for (int j = 0;; j++) {
						if (j >= indicators.length)
							return;
						if (j == i) {
							indicators[j].setBackgroundColor(mCallerActivity
									.getResources().getColor(
											R.color.home_main_color));
							textviewArray[j].setTextColor(mCallerActivity
									.getResources().getColor(
											R.color.home_main_color));
						} else {
							indicators[j].setBackgroundColor(0x0);
							textviewArray[j].setTextColor(Color
									.parseColor("#666666"));
						}
					}
				}
			}
		});

		// Runs after the listener is set, so switching to a different tab triggers the recoloring.
		// Tab 0 is already highlighted when its indicator is created.
		setCurrentSubscribeTab(currentsubscribe);
	}

	@Override
	protected TabCreateSpec[] createTabCreateSpec() {
		// No tabs yields null instead of an empty array.
		if ((mTabs == null) || mTabs.size() == 0)
			return null;

		TabCreateSpec[] specs = new TabCreateSpec[mTabs.size()];
		for (int i = 0; i < mTabs.size(); i++) {
			SubscribeTab mytab = mTabs.get(i);
			// A null tab is skipped, which leaves a null entry at its position in specs.
			if (mytab == null)
				continue;

			Intent intent = ListBrowserActivity.getLaunchMeIntentExt(mCallerActivity, null,
					null, SubscribeDataFactory.class.getName(),
					SubscribeDataFactory.MyListItemCreator.class.getName());
			IntentUtil.setLayoutID(intent,
					R.layout.uif_pullrefresh_listview_layout);
			intent.putExtra("subscribetype", mytab.subscribeType);

			specs[i] = new TabCreateSpec(mytab.subscribeName, -1, intent);
		}

		return specs;
	}

	private void setCurrentSubscribeTab(String subscribe) {
		if (TextUtils.isEmpty(subscribe)) {
			return;
		}
		for (int i = 0; i < mTabs.size(); i++) {
			SubscribeTab mytab = mTabs.get(i);
			if (mytab == null) {
				continue;
			}
			// Type names match without regard to case. With a dummy tab, a match at mTabs position
			// 2 selects TabHost position 3. The loop stops at the first match for which the
			// TabHost is found.
			if (subscribe.equalsIgnoreCase(mytab.subscribeType)) {
				mTabHost = (TabHost) mCallerActivity
						.findViewById(android.R.id.tabhost);
				if (mTabHost != null) {
					if (mCallerActivity.hasDummyTab()) {
						i += 1;
					}
					mTabHost.setCurrentTab(i);
					break;
				}
			}
		}
	}

	@Override
	protected View createIndicatorView(TabCreateSpec spec, int index) {
		// Each tab gets the screen width divided by the tab count, with the count capped at 6, and
		// full parent height (-1). For example, 1080px with 8 tabs gives 180px per tab, so the
		// remaining tabs lie beyond the screen.
		int width = mCallerActivity.getResources()
				.getDisplayMetrics().widthPixels;
		LayoutInflater inflater = mCallerActivity.getLayoutInflater();
		View tabview = inflater.inflate(R.layout.download_topbar_tab, null);
		int lengthTo = mTabs.size();
		if (lengthTo > 6)
			lengthTo = 6;

		tabview.setLayoutParams(new LinearLayout.LayoutParams(width / lengthTo,
				-1));
		View indicator = tabview.findViewById(R.id.indicator);
		TextView textview = (TextView) tabview.findViewById(R.id.toptab_text);
		// The first tab starts highlighted to match the default selection before any tab change
		// fires.
		if (index == 0) {
			indicator.setBackgroundColor(mCallerActivity.getResources()
					.getColor(R.color.home_main_color));
			textview.setTextColor(mCallerActivity.getResources().getColor(
					R.color.home_main_color));
		} else {
			indicator.setBackgroundColor(0x0);
			textview.setTextColor(Color.parseColor("#666666"));
		}
		indicators[index] = indicator;

		try {
			// An empty name falls back to the spec's string resource. Any exception thrown while
			// setting the text is printed, and the label is still stored.
			if (TextUtils.isEmpty(spec.mTabName)) {
				textview.setText(spec.mTabNameRes);
			} else {
				textview.setText(spec.mTabName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		textviewArray[index] = textview;

		return tabview;
	}

	@Override
	public void onFinishCreateTab() {
		// Adds nothing to the base class behaviour.
		super.onFinishCreateTab();
	}
}
