/*
 * Builds a two-tab download manager screen in which both tabs open the same list factory inside an
 * expandable list activity, and only an integer extra tells them apart. Each tab header is a
 * custom view with a title and an indicator bar, and only the selected tab's bar is coloured.
 * onActivityCreate installs a tab-change listener that recolours the bars. onActivityPostCreate
 * then matches the bars to whichever tab is current. Both steps shift tab positions by one when
 * the activity has a dummy tab, and each pause reports a statistics event.
 */
package cn.zendarel.miguhui.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.PrimaryTabCreateFactory;
import elmero.uiframe.datafactory.TabCreateSpec;

/**
 * 下载管理Activity对应的Factory
 */
public class DownloadMgrTabCreateFactory extends PrimaryTabCreateFactory {

	protected DownloadMgrTabCreateFactory(TabBrowserActivity callerActivity) {
		super(callerActivity);
	}

	@Override
	protected TabCreateSpec[] createTabCreateSpec() {
		// Both tabs use the same factory class and root layout; the "类型" extra, 0 here and 1
		// below, is the only value that separates the downloading page from the downloaded page.
		Intent downloadingintent = ExpandableListBrowserActivity.getLaunchMeIntent(mCallerActivity,
				DownloadListCreateFactory.class.getName(), true);
		IntentUtil.setLayoutID(downloadingintent, R.layout.download_mgr_root);
		downloadingintent.putExtra("类型", 0);
		Intent downloadedintent = ExpandableListBrowserActivity.getLaunchMeIntent(mCallerActivity,
				DownloadListCreateFactory.class.getName(), true);
		IntentUtil.setLayoutID(downloadedintent, R.layout.download_mgr_root);
		downloadedintent.putExtra("类型", 1);

		// Array order fixes tab order: the indicator code reads child views at firstTabIndex for
		// downloading and firstTabIndex + 1 for downloaded, so swapping these entries would colour
		// the wrong bar.
		TabCreateSpec[] tabspecs = new TabCreateSpec[2];
		tabspecs[0] = new TabCreateSpec(R.string.downloading, -1, downloadingintent);
		tabspecs[1] = new TabCreateSpec(R.string.downloaded, -1, downloadedintent);
		return tabspecs;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		// 还要监听并显示当前的指示块
		final TabHost tabhost = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
		// A dummy tab occupies child 0, so the real tabs shift right; with a dummy, downloading is
		// child 1 and downloaded is child 2.
		int firstTabIndex = 0;
		if (mCallerActivity.hasDummyTab()) {
			firstTabIndex = 1;
		}

		final View downloadingIndicator = tabhost.getTabWidget().getChildTabViewAt(firstTabIndex)
				.findViewById(R.id.indicator);
		final View downloadedIndicator = tabhost.getTabWidget().getChildTabViewAt(firstTabIndex + 1)
				.findViewById(R.id.indicator);
		// A final copy is kept so the anonymous listener below can capture the start index.
		final int finalIndexStart = firstTabIndex;
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			/**
			 * 当切换标签页的时候要改变状态
			 */
			public void onTabChanged(String tabId) {
				int curTabIndex = tabhost.getCurrentTab();
				// Colour 0 is fully transparent in ARGB, so only the bar of the tab matching
				// getCurrentTab stays visible.
				downloadingIndicator.setBackgroundColor(curTabIndex == finalIndexStart ? mCallerActivity
						.getResources().getColor(R.color.text_download_tab) : 0);
				downloadedIndicator.setBackgroundColor(curTabIndex == (finalIndexStart + 1) ? mCallerActivity
						.getResources().getColor(R.color.text_download_tab) : 0);
			}
		});
	}

	public void onActivityResume() {
		super.onActivityResume();
	}

	public void onActivityPause() {
		super.onActivityPause();
		// On each pause an event is sent, with the page id of the referring module and the time
		// span between the inherited resume and pause timestamps.
		MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
		builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(306).setEvent(4)
				.setStartTime(__act_resume_time).setEndTime(__act_pause_time);
		MiguEvent ev = builder.build();
		ev.report();
	}

	protected View createIndicatorView(TabCreateSpec spec, int tabidx) {
		// 此处定制自己的TabHost样式：将 文字+指示块的形式进行显示
		LayoutInflater inflater = mCallerActivity.getLayoutInflater();
		View indicatorview = inflater.inflate(R.layout.download_topbar_tab, null);
		TextView title = (TextView) indicatorview.findViewById(R.id.toptab_text);
		View lineView = indicatorview.findViewById(R.id.indicator);

		// Only tab index 0 starts out highlighted; index 1 is cleared, and any other index keeps
		// the background from the inflated layout.
		if (tabidx == 0)// 默认选中第一个
			lineView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.text_download_tab));
		else if (tabidx == 1)
			lineView.setBackgroundColor(0);

		try {
			// An explicit tab name wins over the string resource id; exceptions from setText are
			// caught, so a bad spec still returns a header view.
			if (TextUtils.isEmpty(spec.mTabName)) {
				title.setText(spec.mTabNameRes);
			} else {
				title.setText(spec.mTabName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return indicatorview;
	}

	public void onActivityPostCreate(Bundle savedInstanceState) {
		super.onActivityPostCreate(savedInstanceState);

		// 还要监听并显示当前的指示块
		final TabHost tabhost = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
		// The change listener fires only on a switch, and createIndicatorView always marks index
		// 0, so this pass makes the bars match the tab that is actually current once creation is
		// done.
		int curTabIndex = tabhost.getCurrentTab();
		final int firstTabIndex = mCallerActivity.hasDummyTab() ? 1 : 0;

		final View downloadingIndicator = tabhost.getTabWidget().getChildTabViewAt(firstTabIndex)
				.findViewById(R.id.indicator);
		final View downloadedIndicator = tabhost.getTabWidget().getChildTabViewAt(firstTabIndex + 1)
				.findViewById(R.id.indicator);

		downloadingIndicator.setBackgroundColor(curTabIndex == firstTabIndex ? mCallerActivity.getResources()
				.getColor(R.color.text_download_tab) : 0);
		downloadedIndicator.setBackgroundColor(curTabIndex == (firstTabIndex + 1) ? mCallerActivity.getResources()
				.getColor(R.color.text_download_tab) : 0);
	}
}
