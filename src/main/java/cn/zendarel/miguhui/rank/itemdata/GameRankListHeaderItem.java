/*
 * Shows a banner image at the head of the game ranking list and opens a target page in the browser
 * launcher when the image is tapped. All URLs are fixed in the constructor. The image is loaded
 * with the base URL and the banner_default placeholder, and the accident-proof touch listener sits
 * beside the click listener on the image.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.RecycledImageView;

public class GameRankListHeaderItem extends AbstractListItemData implements
		View.OnClickListener {

	private final Activity mActivity;
	private final IViewDrawableLoader mBitmapLoader;
	private final String mBaseUrl;
	private final String mImageUrl;
	private final String mJumpUrl;
	private AccidentProofClick mAccidentProofClick;

	/**
	 * imageUrl is resolved with baseUrl for display, and jumpUrl is the page opened on tap. Both
	 * stay fixed for the item's lifetime.
	 */
	public GameRankListHeaderItem(Activity activity,
			IViewDrawableLoader bitmapLoader, String baseUrl, String imageUrl,
			String jumpUrl) {
		mActivity = activity;
		mBitmapLoader = bitmapLoader;
		mBaseUrl = baseUrl;
		mImageUrl = imageUrl;
		mJumpUrl = jumpUrl;
		mAccidentProofClick = new AccidentProofClick();
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View convertView = mActivity.getLayoutInflater().inflate(
				R.layout.migu_rank_game_item_header, parent, false);
		updateView(convertView, position, parent);
		return convertView;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		RecycledImageView imageView = (RecycledImageView) convertView
				.findViewById(R.id.image);
		Utils.displayNetworkImage(imageView, mBitmapLoader,
				getDefaultIconRid(), mImageUrl, mBaseUrl);
		imageView.setOnClickListener(this);
		imageView.setOnTouchListener(mAccidentProofClick);
	}

	private int getDefaultIconRid() {
		return R.drawable.banner_default;
	}

	@Override
	public void onClick(View v) {
		LaunchUtil launcher = new LaunchUtil(mActivity);
		// When jumpUrl is not URL-like, the tap does nothing. The Bundle carries the component
		// info to the opened page, which is given no title.
		if (Utils.isUrlString(mJumpUrl)) {
			Bundle oldBundle = new Bundle();
			IntentUtil.setUniComponentInfo(oldBundle, getUniComponentInfo());
			launcher.launchBrowser(null, mJumpUrl, oldBundle, false);
		}
	}
}
