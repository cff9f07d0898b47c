/*
 * Builds the tabs of a TabBrowserActivity from the specs a subclass returns, and selects a tab
 * that may lie several levels deep. onActivityCreate sets the content view, turns each non-null
 * TabCreateSpec into a TabHost tab whose indicator comes from createIndicatorView, and selects the
 * requested tab. It then walks down nested TabFrameActivity hosts to select the deeper levels. The
 * selection path comes from IntentUtil.getSelectedTabIds on the caller's intent: the first id is
 * this level's tab and the rest belong to child levels.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import elmero.uiframe.R;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.baseactivity.TabFrameActivity;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.widget.TabPagerHost;

public abstract class SimpleTabCreateFactory extends AbstractTabCreateFactory{
	protected SimpleTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	protected int mTabCount;

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		Intent callerIntent = mCallerActivity.getIntent();
		
		int layoutID = IntentUtil.getLayoutID(callerIntent);
		// A positive layout id stored on the caller's intent replaces the default top-tab layout.
		if (layoutID > 0) {
			mCallerActivity.setContentView(layoutID);
		} else
			mCallerActivity.setContentView(R.layout.uif_toptab_activity);
		
		TabCreateSpec[] tabCreateSpecs = createTabCreateSpec();
		// Counts every returned slot, including null specs that the loop below skips.
		mTabCount = tabCreateSpecs.length;
		// tab index
		int selectedTabIndex = 0;
		// childs extend
		int[] childSelectedTabID = null;
		
		TabHost tabHost = mCallerActivity.getTabHost();
		mCallerActivity.createEmptyTabIfNeed();
		
		int[] selectedTabIDs = IntentUtil.getSelectedTabIds(callerIntent);
		if (selectedTabIDs != null && selectedTabIDs.length > 0) {
			selectedTabIndex = selectedTabIDs[0];
			// The ids after the first are copied for the child levels; with {1, 3, 0}, this level
			// selects tab 1 and childSelectedTabID becomes {3, 0}.
			if(selectedTabIDs.length > 1) {
				childSelectedTabID = new int[selectedTabIDs.length-1];
				for(int i=1; i<selectedTabIDs.length; i++)
					childSelectedTabID[i-1] = selectedTabIDs[i];
			}
		}
		
		// The index is clamped into range, so with 3 specs a requested index of 7 becomes 2 and -1
		// becomes 0.
		if (selectedTabIndex < 0) {
			selectedTabIndex = 0;
		} else if (selectedTabIndex >= tabCreateSpecs.length)
			selectedTabIndex = tabCreateSpecs.length - 1;
		int tabIdx = 0;
		for (TabCreateSpec createSpec : tabCreateSpecs) {
			// tabIdx advances only for non-null specs, so the selected index counts added tabs
			// rather than array slots.
			if(createSpec == null) continue;
			TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + tabIdx);
			if (tabIdx == selectedTabIndex) 
				IntentUtil.setReferModuleId(createSpec.mIntent, IntentUtil.getReferModuleId(mCallerActivity)); 
			tabSpec.setIndicator(createIndicatorView(createSpec, tabIdx));
			//如果是二级tab中需要选中下一层级的tab情况，将剩余选中级别tab传递下去
			if (selectedTabIndex == tabIdx) {
				if (childSelectedTabID != null && childSelectedTabID.length > 0) {
					IntentUtil.setSelectedTabIds(createSpec.mIntent, childSelectedTabID);
				}
			}
			// A spec with no intent gets a placeholder view instead of an activity.
			if (createSpec.mIntent == null)
				tabSpec.setContent(new TabPagerHost.DummyTabFactory(mCallerActivity));
			else
				tabSpec.setContent(createSpec.mIntent);
			
			tabHost.addTab(tabSpec);
			tabIdx++;
		}
		// When the activity added an empty leading tab, real tabs sit one position later, so the
		// selection is shifted by one.
		if (mCallerActivity.hasDummyTab()) {
			tabHost.setCurrentTab(selectedTabIndex+1);
		} else
			tabHost.setCurrentTab(selectedTabIndex);
		//select one level child tab again
		if (childSelectedTabID != null && childSelectedTabID.length > 0) {
			int idx = 0;
			Activity currentActivity = mCallerActivity.getCurrentActivity();
			// Each remaining id selects a tab in the current nested host, and the loop then
			// descends into that host's current activity. It stops at the first activity that is
			// not a TabFrameActivity, and no dummy-tab shift is applied at these levels.
			while (idx < childSelectedTabID.length) {
				if (currentActivity != null && currentActivity instanceof TabFrameActivity) {
					TabFrameActivity childTabFrameActivity = (TabFrameActivity) currentActivity;
					childTabFrameActivity.getTabHost().setCurrentTab(childSelectedTabID[idx]);
					currentActivity = childTabFrameActivity.getCurrentActivity();
				}else {
					break;
				}
				idx++;
			}
		}
		// Runs after all tabs are added and selected.
		onFinishCreateTab();
	}
	public void onFinishCreateTab() {
		
	}
	protected abstract TabCreateSpec[] createTabCreateSpec();

	protected abstract View createIndicatorView(TabCreateSpec createSpec, int idx);
	
}
