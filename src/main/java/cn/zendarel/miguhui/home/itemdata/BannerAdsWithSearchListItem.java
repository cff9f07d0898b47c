/*
 * Banner carousel variant that puts an auto-scrolling HorizFlipView inside a LinearLayout, with a
 * settable bottom margin and an indicator row at the bottom. getView sizes the flip view, starts
 * auto scroll at the inherited interval, registers this item as indicator listener, then calls
 * updateView. updateView unwraps the first child before passing it to the parent class. The
 * inherited mHeightWidthRatio sets the height.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.util.Utils;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.HorizFlipView;
import elmero.util.UIUtil;

public class BannerAdsWithSearchListItem extends BannerAdsListItem {
	/**
	 * Bottom margin in pixels used by setLayoutParams; it stays 0 unless setMarginBottomHeight is
	 * called before getView.
	 */
	private int mMarginBottomHeight;

	public BannerAdsWithSearchListItem(Activity context,
			List<AbstractListItemData> items, int roundin) {
		super(context, items, roundin);
	}

	public BannerAdsWithSearchListItem(Activity context, List<AbstractListItemData> items) {
		super(context, items);
	}

	public void setMarginBottomHeight(int marginBottomHeight){
		mMarginBottomHeight = marginBottomHeight;
	}

    @Override
	protected void setLayoutParams(View view) {
		
		DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
		int imageHeight;
		if(mHeightWidthRatio!=0f){
			imageHeight = (int) (dm.widthPixels * mHeightWidthRatio);
		}else{
			// With no ratio, height keeps 148:464 of screen width; e.g. 1080 px wide gives
			// (int)(1080*148/464f) = 344 px.
			imageHeight = (int) (dm.widthPixels * 148 / 464f);
		}
		
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
        	layoutParams = new LinearLayout.LayoutParams(dm.widthPixels, imageHeight);
        }else {
        	layoutParams.width = dm.widthPixels;
        	layoutParams.height = imageHeight;
        }
        // Replaces any earlier margins, leaving only the bottom gap.
        layoutParams.setMargins( 0, 0, 0, mMarginBottomHeight);
        view.setLayoutParams(layoutParams);
	}
	
	@Override
    public View getView(int nIndex, ViewGroup parent_view) {
		LinearLayout layout = new LinearLayout(mActivity);
        HorizFlipView flipView = new HorizFlipView(mActivity);
        setLayoutParams(flipView);
        flipView.setAutoScroll(true);
        flipView.setPollTimerInterval(mScrollInterval);
        flipView.setIndicatorListener(this);
		layout.addView(flipView);
        updateView(layout, nIndex, parent_view);
        return layout;
	}
	
	@Override
	public void updateView(View view, int nIndex, ViewGroup parentView) {
		// getView wraps the flip view, so the parent class binds the first child, not the wrapper.
		view = ((ViewGroup) view).getChildAt(0);
		super.updateView(view, nIndex, parentView);
	}
	@Override
	public View createIndicatorLayout(RelativeLayout rl) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The indicator row is centred horizontally, 5 dp above the bottom of the given
        // RelativeLayout, and the new LinearLayout is returned to the caller.
        params.setMargins(0, 0, 0, Utils.dip2px(mActivity, 5));
        LinearLayout view = new LinearLayout(mActivity);
        rl.addView(view, params);
        return view;
	}
}
