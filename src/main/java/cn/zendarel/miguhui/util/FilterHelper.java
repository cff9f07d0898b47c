/*
 * Checks filter groups for usable entries and finds the filter row in a list screen together with
 * its height on screen. Both list lookups work only when the activity is a ListBrowserActivity
 * whose list view is a ListView, and they stop at the first ContentFilterListItem in adapter
 * order.
 */
package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.zendarel.miguhui.common.datamodule.FilterGroup;
import cn.zendarel.miguhui.common.datamodule.FilterItem;
import cn.zendarel.miguhui.common.itemdata.ContentFilterListItem;

import java.util.ArrayList;

import elmero.uiframe.activity.ListBrowserActivity;

public class FilterHelper {
	//确认过滤器有效性
	public static boolean ValidateFilters(FilterGroup[] filters) {
		int validnum = 0;
		if(filters != null && filters.length != 0) {
			ArrayList<FilterGroup> al = new ArrayList<FilterGroup>();
			
			//去除无效项
			for(FilterGroup fg : filters) {
				if(fg != null && !TextUtils.isEmpty(fg.filterkey) && fg.fitems != null) {
					for(FilterItem fi : fg.fitems) {
						if(fi != null && !TextUtils.isEmpty(fi.itemname) && !TextUtils.isEmpty(fi.itemvalue)) {
							// Adding the group and then breaking counts each group at most once,
							// however many of its items are valid.
							al.add(fg);
							break;
						}
					}
				}
			}
			
			//至少有一组有效过滤项
			validnum = al.size();
			if(validnum > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	//查找带有过滤器的列表项
	public static ContentFilterListItem getFilterPreloadListItemData(Activity activity) {
		ListView listView = null;
		if (activity instanceof ListBrowserActivity) {
			listView = (ListView)((ListBrowserActivity)activity).getAbsListView();
		}
		if(listView != null && listView.getAdapter() != null) {
			int count = listView.getAdapter().getCount();
			for (int i = 0; i < count; i++) {
				Object item = listView.getAdapter().getItem(i);
				if (item instanceof ContentFilterListItem) {
					return (ContentFilterListItem)item;
				}
			}
		}
		return null;
	}
	
	//获取带有过滤器的列表项高度
	public static int getFilterItemHeight(Activity activity) {
		ListView listView = null;
		if (activity instanceof ListBrowserActivity) {
			listView = (ListView)((ListBrowserActivity)activity).getAbsListView();
		}
		if(listView != null && listView.getAdapter() != null) {
			int count = listView.getAdapter().getCount();
			for (int i = 0; i < count; i++) {
				Object item = listView.getAdapter().getItem(i);
				if (item instanceof ContentFilterListItem) {
					// Returns 0 once the item has scrolled above the first visible row. Otherwise
					// the child at the offset is measured when it is laid out, e.g. item 5 with
					// first visible 3 reads child 2.
					if (listView.getFirstVisiblePosition() > i) {
						return 0;
					}
					View child = listView.getChildAt(i - listView.getFirstVisiblePosition());
					// A filter row below the visible range has no child view yet, so its height is
					// reported as 0.
					return (child == null) ? 0 : child.getMeasuredHeight();
				}
			}
		}
		return 0;
	}
}
