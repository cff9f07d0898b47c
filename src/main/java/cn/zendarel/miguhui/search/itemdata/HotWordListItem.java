/*
 * Abstract base for hot-word items: it keeps the caller activity, makes subclasses report a height
 * unit, and gives them a shared click path into search.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.app.Activity;

import cn.zendarel.miguhui.search.datafactory.AppSearchHomeFactory;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractTabCreateFactory;
import elmero.uiframe.item.AbstractListItemData;

public abstract class HotWordListItem extends AbstractListItemData {
	
	protected Activity mCallerActivity;
	
	public HotWordListItem(Activity callerActivity) {
		mCallerActivity = callerActivity;
	}
	abstract public int getHeightUnit();
	
	
	/**
	 * Runs the keyword search through the parent TabBrowserActivity's AppSearchHomeFactory; with
	 * no such parent or factory the click does nothing.
	 */
	protected void clickHotItem(String keyword) {
		Activity parent = mCallerActivity.getParent();
		if (parent != null && parent instanceof TabBrowserActivity) {
			AbstractTabCreateFactory factory = ((TabBrowserActivity)parent).getTabCreateFactory();
			if(factory instanceof AppSearchHomeFactory){
				((AppSearchHomeFactory)factory).setCurrentFromTag(2);
				((AppSearchHomeFactory)factory).fireSearchFromOuter(keyword);
			}
		}
	}
}
