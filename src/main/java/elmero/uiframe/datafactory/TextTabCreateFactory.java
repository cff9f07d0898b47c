/*
 * Builds text-only top tabs on top of PrimaryTabCreateFactory. The selected tab's label is shown
 * at 16dip and the others at 14dip. onActivityCreate stores a fixed layout id on the caller's
 * intent before the superclass builds the tabs. It then enlarges the current tab's label and
 * installs a listener that enlarges the new tab and shrinks the one recorded in selectedTab. Each
 * indicator's text also gets a selector color list.
 */
package elmero.uiframe.datafactory;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import elmero.uiframe.R;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.util.IntentUtil;

public abstract class TextTabCreateFactory extends PrimaryTabCreateFactory{
	/**
	 * Index of the tab whose label is currently enlarged; the listener reads it to know which
	 * label to shrink.
	 */
	private int selectedTab;
	protected TextTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		Intent callerIntent = mCallerActivity.getIntent();
		
		int layoutID = R.layout.uif_text_toptab_activity;
		// The layout is set before super.onActivityCreate runs, so it is already on the intent
		// during tab creation.
		IntentUtil.setLayoutID(callerIntent, layoutID);
		super.onActivityCreate(savedInstanceState);
		final TextTabCreateFactory factory = this;
		final TabHost tabHost = mCallerActivity.getTabHost();
		// Read after the superclass has selected the initial tab.
		this.selectedTab = tabHost.getCurrentTab();
		TextView selectedView = (TextView)tabHost.getTabWidget().getChildTabViewAt(this.selectedTab).findViewById(R.id.toptab_text);
		selectedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,16);
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {

				int idx = tabHost.getCurrentTab();
				TabWidget tabWidget = tabHost.getTabWidget();
				TextView selectedView = (TextView)tabWidget.getChildTabViewAt(idx).findViewById(R.id.toptab_text);
				selectedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				TextView dismissView = (TextView)tabWidget.getChildTabViewAt(factory.selectedTab).findViewById(R.id.toptab_text);
				dismissView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				// The new index is recorded so that the next change shrinks this label.
				factory.selectedTab = idx;
			}
		});
	}
	@Override
	protected View createIndicatorView(TabCreateSpec createSpec, int idx) {
		View view = super.createIndicatorView(createSpec, idx);
		// The superclass indicator must contain a TextView with id toptab_text.
		TextView tv = (TextView)view.findViewById(R.id.toptab_text);
		ColorStateList textColor = mCallerActivity.getResources().getColorStateList(R.color.uif_texttab_selector);
		tv.setTextColor(textColor);
		return view;
	}
	
	
}
