/*
 * Builds a horizontally flipping banner from a list of ad item views and keeps a row of
 * page-indicator dots in step with the current page. The constructors store the activity and item
 * list, then drop any ad image item that has neither an icon URL nor a click URL. getView creates
 * a HorizFlipView, sizes it from the screen width and a height/width ratio, turns on auto-scroll
 * at mScrollInterval, registers this object as its IndicatorListener and hands the items over in
 * updateView. As the listener, createIndicatorLayout builds the dot container, updateLayout
 * matches the dot count to the page count, and onPageChanged highlights the dot for the current
 * page.
 */
package cn.zendarel.miguhui.common.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.R;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.HorizFlipView;
import elmero.util.UIUtil;

/**
 * 图片广告列表选项数据实现类
 */
public class BannerAdsListItem extends AbstractListItemData implements HorizFlipView.IndicatorListener {
    /** 图片广告图标数据列表 */
    private List<AbstractListItemData> mItems;

    private static final int ICON_NOREMAL_RSID = R.drawable.dot_home_unselected;
	private static final int ICON_SELECTED_RSID = R.drawable.dot_home_selected;
	public Activity mActivity;
	/**
	 * Zero means no ratio has been set: setLayoutParams then falls back to the 148/464 default,
	 * and updateView does not pass a ratio to the flip view.
	 */
	protected float mHeightWidthRatio = 0;
	
	/**
	 * 默认滚动时间间隔3秒
	 */
	protected int mScrollInterval = 3000; //milliseconds

	/**
	 * 创建图片广告列表选项
	 * 
	 * @param activity
	 *            Activity上下文。
	 * @param items
	 *            图片广告列表数据。
	 */
	public BannerAdsListItem(Activity activity,
			List<AbstractListItemData> items) {
		this.mActivity = activity;
		this.mItems = items;
		validateItems();
	}

	/**
	 * 创建图片广告列表选项
	 * 
	 * @param activity
	 *            Activity上下文。
	 * @param items
	 *            图片广告列表数据。
	 * @param scrolltime
	 *            广告间隔滚动时间，单位毫秒
	 */
	public BannerAdsListItem(Activity activity,
			List<AbstractListItemData> items, int scrolltime) {
		this.mActivity = activity;
		this.mItems = items;
		mScrollInterval = scrolltime;
		validateItems();
	}
	
	/**
	 * Removes entries from the list the caller passed in, not from a copy. Only ImageViewListItem
	 * ads with both URLs empty are dropped; other item types and non-ad images are always kept.
	 * Example: for [emptyAd, B], index 0 is removed, i drops to -1 and then rises to 0, so B, now
	 * at index 0, is still checked.
	 */
	private void validateItems() {
		if (mItems != null) {
			for (int i = 0; i < mItems.size(); i++) {
				AbstractListItemData item = mItems.get(i);
				if (item instanceof ImageViewListItem) {
					if (((ImageViewListItem)item).mIsAdv
							&& TextUtils.isEmpty(((ImageViewListItem)item).mIconUrl)
							&& TextUtils.isEmpty(((ImageViewListItem)item).mClickUrl)) {
						mItems.remove(i);
						i--;
					}
				}
			}
		}
	}
	
	protected void setLayoutParams(View view) {
	    //根据屏幕宽度和宽高比计算出高度值
	    DisplayMetrics metrics = UIUtil.getDisplayMetric(mActivity);
        int width = metrics.widthPixels;
        int height = 0;
        
        // Worked default: on a 1080 px wide screen with no ratio set, the height is (int)(1080 *
        // 148 / 464) = (int)344.48 = 344 px. With ratio 0.5, it is 540 px.
        if (mHeightWidthRatio != 0) {
            height = (int)(width * mHeightWidthRatio);
        } else {
            height = (int)(width * 148.0f / 464.0f);
        }
        
	    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
	    // If the view has no layout params yet, the computed size is not applied here.
	    if (layoutParams != null) {
	        layoutParams.width = width;
	        layoutParams.height = height;
	        view.setLayoutParams(layoutParams);
	    }
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		HorizFlipView flipper = new HorizFlipView(mActivity);
		setLayoutParams(flipper);
		flipper.setAutoScroll(true);
		flipper.setPollTimerInterval(mScrollInterval);
		flipper.setIndicatorListener(this);
		updateView(flipper, position, parent);
		return flipper;
	}
	
	public void setHeightWidthRation(float heightWidthRatio) {
	    mHeightWidthRatio = heightWidthRatio;
	}
	
	public float getHeightWidthRation() {
	    return mHeightWidthRatio;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		HorizFlipView flipper = (HorizFlipView) view;
		// Only a positive ratio is forwarded to the flip view.
		if (mHeightWidthRatio > 0) {
		    flipper.setHeightWidthRatio(mHeightWidthRatio);
		}
		flipper.updateItems(mItems);
	}

	/**
	 * @see HorizFlipView.IndicatorListener
	 */
	@Override
	public View createIndicatorLayout(RelativeLayout parent) {
		// put to bottom center
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The 20 px bottom margin lifts the dots off the banner edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.setMargins(0, 0, 0, 20);

		LinearLayout indicator = new LinearLayout(mActivity);
		// The container is attached to the parent before it is returned, so the caller receives a
		// view that is already placed at the bottom centre.
		parent.addView(indicator, params);
		return indicator;
	}

	/**
	 * @see HorizFlipView.IndicatorListener
	 */
	@Override
	public void onPageChanged(HorizFlipView view, View indicatorView,
			View flipView, int position) {
		LinearLayout indicatorContainer = (LinearLayout) indicatorView;
		//更新小圆点的选中状态
		int actualChildrenCount = indicatorContainer.getChildCount();
		// Each child is cast to ImageView. This relies on updateLayout adding only ImageViews to
		// the container. The dot whose index equals position gets the selected drawable.
		if (actualChildrenCount > 0) {
			for (int i = 0; i < actualChildrenCount; i++) {
				ImageView indicator = (ImageView) indicatorContainer
						.getChildAt(i);
				if (i != position) {
					indicator.setImageResource(ICON_NOREMAL_RSID);
				} else {
					indicator.setImageResource(ICON_SELECTED_RSID);
				}
			}
		}
	}

	/**
	 * @see HorizFlipView.IndicatorListener
	 */
	@Override
	public void onPageScrolled(HorizFlipView view, int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * @see HorizFlipView.IndicatorListener
	 */
	@Override
	public void updateLayout(HorizFlipView view, View indicatorView,
			View flipView, int position, int numChildren) {
		LinearLayout indicatorContainer = (LinearLayout) indicatorView;
		int actualChildrenCount = indicatorContainer.getChildCount();
		// Keeps exactly one dot per page by trimming from the end or appending unselected dots.
		// Example: with 5 dots and 3 pages, indices 4 and then 3 are removed. With 2 dots and 4
		// pages, dots 2 and 3 are added.
		if (actualChildrenCount > numChildren) {
			for (int i = actualChildrenCount - 1; i >= numChildren; i--) {
				indicatorContainer.removeViewAt(i);
			}
		} else if (actualChildrenCount < numChildren) {
			// One LayoutParams instance, with 8 px left and right margins, is shared by every dot
			// added in this pass.
			LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			indicatorParams.setMargins(8, 0, 8, 0);

			for (int i = actualChildrenCount; i < numChildren; i++) {
				ImageView imgView = new ImageView(mActivity);
				imgView.setImageResource(ICON_NOREMAL_RSID);
				indicatorContainer.addView(imgView, indicatorParams);
			}
		}

		// Re-highlights the current page after resizing, so newly added dots and the selected dot
		// show the correct state.
		onPageChanged(view, indicatorView, flipView, position);

		// With zero or one page there is nothing to flip between, so the dot row is hidden.
		if (numChildren <= 1) {
			indicatorContainer.setVisibility(View.GONE);
		} else {
			indicatorContainer.setVisibility(View.VISIBLE);
		}
	}
}
