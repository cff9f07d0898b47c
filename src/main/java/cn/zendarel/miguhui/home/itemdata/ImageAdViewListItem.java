/*
 * Shows a single advertisement image as a list item. It reports one exposure when the image is
 * first seen on screen and reports each tap, both to the ad reference and as statistics events.
 * The static HomePageUtils.isExp flag gates exposure reporting across all instances, so only the
 * first qualifying attach reports while the flag stays set. Only the third constructor stores the
 * ad reference that both reporting paths call into.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.utils.HomePageUtils;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.Utils;

import com.zendarel.voiceads.MIGUNativeAdDataRef;

import elmero.imageloader.IViewDrawableLoader;

public class ImageAdViewListItem extends ImageViewListItem {
    
    /**
     * The ad data object that receives exposure and click callbacks and supplies the landing URL
     * used as the event target.
     */
    private MIGUNativeAdDataRef ref;

    public ImageAdViewListItem(Activity activity, String title, int iconResId, String iconUrl, String baseUrl, IViewDrawableLoader drawableLoader,
            boolean addShadow) {
        super(activity, title, iconResId, iconUrl, baseUrl, drawableLoader, addShadow);
    }
    
    public ImageAdViewListItem(Activity activity, String title, int iconResId, String iconUrl, String baseUrl, IViewDrawableLoader drawableLoader,
            ImageView.ScaleType scaleType, boolean addShadow) {
        super(activity, title, iconResId, iconUrl, baseUrl, drawableLoader, scaleType, addShadow);
    }
    
    public ImageAdViewListItem(Activity activity, String title, int iconResId, String iconUrl, String baseUrl, IViewDrawableLoader drawableLoader,
            ImageView.ScaleType scaleType, boolean addShadow, MIGUNativeAdDataRef ref) {
        super(activity, title, iconResId, iconUrl, baseUrl, drawableLoader, scaleType, addShadow);
        this.ref = ref;
    }

	@SuppressLint("NewApi")
	@Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View convertView = inflater.inflate(R.layout.ad_img_layout, parent, false);
        updateView(convertView, position, parent);
        // Runs on every attach to a window. The isShown check also requires visible ancestors
        // before an exposure counts.
        convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			
			@Override
			public void onViewDetachedFromWindow(View detachedView) {
			}
			
			@Override
			public void onViewAttachedToWindow(View attachedView) {
				// Report the ad exposure only once.
				if (convertView.findViewById(R.id.ad_img).isShown() && !HomePageUtils.isExp) {
					// The shared flag is set before reporting, so later attaches of any instance
					// skip the block.
					HomePageUtils.isExp = true;
	    	   		ref.onExposured((ImageView) convertView.findViewById(R.id.ad_img));
	    	   		MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
					// Sends fixed event codes with the ad's landing URL as target, and page id 901
					// set on the same builder.
					builder.setEvent(17)
							.setEventType(4)
							.setTarget(ref.getLandingUrl());
							builder.setPageId(901);
					builder.build().report();
				}
			}
		});
        return convertView;
    }

	@Override
    public void updateView(View v, int position, ViewGroup parent) {
        // Loads the ad image with the resource id as fallback, and routes taps through this item
        // with accidental-touch filtering.
        ImageView img = (ImageView) v.findViewById(R.id.ad_img);
        Utils.displayNetworkImage(img, mDrawableLoader, mIconResId, mIconUrl, mBaseUrl);
        img.setOnClickListener(this);
        img.setOnTouchListener(mAccidentProofClick);
    }
	
	@Override
	public void onClick(View v) {
		// Runs the base item's click handling first, then notifies the ad reference with -999 for
		// all four numeric arguments, and then reports the click event.
		super.onClick(v);
		ref.onClicked(-999, -999, -999, -999, v);
		MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
		builder.setEvent(5)
				.setEventType(0)
				.setTarget(ref.getLandingUrl());
		builder.build().report();
	}
}
