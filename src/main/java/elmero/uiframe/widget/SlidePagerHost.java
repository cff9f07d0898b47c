/*
 * A TabPagerHost with its tab strip hidden: before each measure pass it sets the TabWidget to
 * GONE, so the tabs take no space and only the pages show.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

public class SlidePagerHost extends TabPagerHost{

	public SlidePagerHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlidePagerHost(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		TabWidget tabWidget = getTabWidget();
		if( tabWidget != null )
			tabWidget.setVisibility(View.GONE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
