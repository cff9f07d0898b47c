/*
 * Shows a list row containing only a fixed text label, grey on light grey and centered
 * horizontally. getView builds a new TextView and styles it through updateView, which can also
 * restyle a view passed back to it.
 */
package cn.zendarel.miguhui.download;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elmero.uiframe.item.AbstractListItemData;

public class NonListItemData extends AbstractListItemData
{
	private Activity mActivity;
	private String mLabel;
	
	public NonListItemData(Activity activity, String label) {
		mActivity = activity;
		mLabel = label;
	}
	
	@Override
	public View getView(int position, ViewGroup parent)
	{
		TextView tv = new TextView(mActivity);
		updateView(tv, position, parent);
		return tv;
	}
	
	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		// The view must be a TextView, such as one built by getView.
		TextView tv = (TextView) view;
		tv.setText(mLabel);
		tv.setTextColor(0xff666666);
		tv.setBackgroundColor(0xffececec);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// Converts 16sp to pixels with the display metrics and sets that pixel size, giving the
		// same size as 16 in sp units.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 
				16, mActivity.getResources().getDisplayMetrics()));
	}

}
