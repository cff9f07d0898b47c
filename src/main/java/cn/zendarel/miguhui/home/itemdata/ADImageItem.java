/*
 * List item that shows one full-width ad image, taken from the first item of a card, inside a
 * white LinearLayout. getView builds the wrapper, adds the delegated ImageViewListItem view and
 * sizes it, then calls updateView. updateView first lets AttachListItem play its one-time entry
 * animation, then rebinds the image through the wrapper's first child.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;

import elmero.imageloader.IViewDrawableLoader;
import elmero.util.UIUtil;

public class ADImageItem extends AttachListItem{
	private ImageViewListItem imageViewListItem;
	public ADImageItem(Activity activity, CardData card, IViewDrawableLoader iImageLoader, String documentUrl, AnimationHelper animationHelper) {
		super(activity,card, iImageLoader, documentUrl,0, animationHelper);
		Item adItem = card.items[0];
		// Only card.items[0] is read, so an empty items array throws here at construction.
		imageViewListItem = new ImageViewListItem(activity, adItem.iconurl, R.drawable.img_default, adItem.detailurl,documentUrl,iImageLoader,true) ;
	}

	@Override
	public View getView(int nIndex, ViewGroup parentView) {
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setBackgroundColor(Color.WHITE);
		View view = imageViewListItem.getView(nIndex, parentView);
		layout.addView(view);
		// Runs after addView, by which point LinearLayout has given the child
		// LinearLayout.LayoutParams, so the cast in setLayoutParams holds.
		setLayoutParams(view);
		updateView(layout,nIndex,parentView);
		return layout;
	}

	@Override
	public void updateView(View view, int nIndex, ViewGroup parentView) {
		super.updateView(view, nIndex, parentView);
		// Relies on the layout built in getView: the image view is the wrapper's only, first
		// child.
		View child = ((ViewGroup)view).getChildAt(0);
		imageViewListItem.updateView(child,nIndex, parentView);
	}
	
	public void setLayoutParams(View view){
		DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
        // Height keeps 204:720 of screen width; e.g. 1080 px wide gives 1080*204/720 = 306 px.
        int imageHeight = dm.widthPixels * 204 / 720;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(dm.widthPixels, imageHeight);
        } else {
            layoutParams.width = dm.widthPixels;
            layoutParams.height = imageHeight;
        }
        int top = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_6);
        int bottom = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_15);
        // The same side margin is used left and right; the cast truncates it, while the top and
        // bottom values come from getDimensionPixelSize.
        int marginLeft = (int) mActivity.getResources().getDimension(R.dimen.home_slogan_name_paddingtop);
        layoutParams.setMargins(marginLeft, top, marginLeft, bottom);
        view.setLayoutParams(layoutParams);
        
	}
}
