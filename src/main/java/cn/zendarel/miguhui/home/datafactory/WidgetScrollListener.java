/*
 * Package-private callback contract for a scrolling list, reporting when a widget view appears,
 * disappears, scrolls, and is about to stick or has stuck. Every callback gets the list's first
 * visible item, and all but the scroll callback also get the widget's raw position.
 */
package cn.zendarel.miguhui.home.datafactory;

import android.view.View;

interface WidgetScrollListener {
	
	abstract void OnWidgetAppear(View widget, int rawWidgetPosition,
                                 int firstVisibleItem);
	
	abstract void OnWidgetDisappear(View widget, int rawWidgetPosition,
                                    int firstVisibleItem);
	
	abstract void OnWidgetScroll(View widget, int firstVisibleItem);

	abstract void AfterWidgetStick(View widget, int rawWidgetPosition,
                                   int firstVisibleItem);
	abstract void BeforeWidgetStick(View widget, int rawWidgetPosition,
                                    int firstVisibleItem);

}
