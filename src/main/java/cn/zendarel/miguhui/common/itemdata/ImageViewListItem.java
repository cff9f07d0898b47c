/*
 * Shows one image as a list row and reacts to taps on it. getView creates a RecycledImageView with
 * the chosen scale type and passes it to updateView. updateView loads the picture from the icon
 * url or the resource id and attaches this item as click listener, plus one AccidentProofClick
 * touch listener. A tap first reports an event for advertising items. It then either opens the
 * poster workshop with a share callback, when the click url contains the workshop scheme, or opens
 * the click url in the browser.
 */
package cn.zendarel.miguhui.common.itemdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MiguWorkShopHelper;
import cn.zendarel.miguhui.util.Utils;

import com.zendarel.g.workshopposter.api.WorkShopCallback;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.AspLog;

public class ImageViewListItem extends AbstractListItemData implements View.OnClickListener{

	protected Activity mActivity;
	protected String mClickUrl;
	protected String mBaseUrl;
	protected IViewDrawableLoader mDrawableLoader;
	protected int mIconResId;
	protected ImageView.ScaleType mType = ImageView.ScaleType.FIT_XY;
	protected String mIconUrl;
	protected boolean mIsAdv = false;

	protected AccidentProofClick mAccidentProofClick;

	public ImageViewListItem(Activity activity, String filename, int resId, String clickUrl, String baseUrl, IViewDrawableLoader drawableLoader, boolean isAdv){
		// Convenience constructor that defaults the scale type to FIT_XY.
		this(activity, filename, resId, clickUrl, baseUrl, drawableLoader, ImageView.ScaleType.FIT_XY, isAdv);
	}

	public ImageViewListItem(Activity activity, String filename, int resId, String clickUrl, String baseUrl, IViewDrawableLoader drawableLoader, ImageView.ScaleType scaleType, boolean isAdv){
		mActivity = activity;
		mIconResId = resId;
		mIconUrl = filename;
		mClickUrl = clickUrl;
		mBaseUrl = baseUrl;
		mDrawableLoader = drawableLoader;
		mType = scaleType;

		// One touch filter per item, set on every view this item binds in updateView.
		mAccidentProofClick = new AccidentProofClick();
		
		mIsAdv = isAdv;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		final ImageView imageView = new RecycledImageView(mActivity);
		// The scale type is set only here, so a recycled view passed straight to updateView keeps
		// whatever scale type it already had.
		imageView.setScaleType(mType);
		updateView(imageView, position, parent);
		return imageView;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		final ImageView imageView = (ImageView) view;
		Utils.displayNetworkImage(imageView, mDrawableLoader, mIconResId, mIconUrl, mBaseUrl);
		imageView.setOnClickListener(this);
		imageView.setOnTouchListener(mAccidentProofClick);
	}

	@Override
	public void onClick(View v) {
		// Advertising items report a tap event with the icon url as its object before any
		// navigation, even when the click url turns out not to be a url.
		if (mIsAdv) {
			MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
			builder.setEvent(5).setEventType(0)
					.setObject(mIconUrl);
			builder.build().report();
		}
		// A click url that is not a url string leads nowhere, so only the optional report happens.
		if (Utils.isUrlString(mClickUrl)) {
			if (mClickUrl.contains("miguhui://wsugcsdk")) {
				// The workshop receives an empty msisdn when no user is logged in.
				String msisdn = "";
				if(MiguApplication.isLogged(mActivity)){
					msisdn = MiguApplication.getTokenInfo(mActivity).msisdn;
				}
				MiguWorkShopHelper.goToPosterActivity(mActivity, "0", msisdn, "0", new WorkShopCallback() {
	
					@Override
					public void receiveData(Context context, String icon, String title, String url, String description) {
						ShareInfo shareInfo = new ShareInfo();
						shareInfo.iconurl = icon;
						shareInfo.title = title;
						shareInfo.shareurl = url;
						shareInfo.message = description;
						MiguShareUtil.shareContent(context, shareInfo);
						if(AspLog.isPrintLog){
							AspLog.e("poster", "icon:"+icon+"  title:"+title+"url:"+url+"des:"+description);
						}
					}
				});
			}else{
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle data = new Bundle();
				// The component info of this item is put in the bundle so that the browser launch
				// carries it.
				IntentUtil.setUniComponentInfo(data, getUniComponentInfo());
				launchUtil.launchBrowser("", mClickUrl, data, false);
			}
		}
	}
}
