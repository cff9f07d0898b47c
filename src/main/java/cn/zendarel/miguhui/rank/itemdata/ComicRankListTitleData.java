/*
 * Shows an optional banner image at the top of the comic ranking list. The banner appears only
 * when the item has a non-empty icon URL, and showAdImage hides it again if that value is not
 * URL-like. Tapping it opens the item's detail URL in the browser launcher, with no title.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class ComicRankListTitleData extends AbstractListItemData {

	protected Activity mActivity;
	protected IViewDrawableLoader mBitmapLoader;
	private LayoutInflater mInflater;
	Item item;

	public ComicRankListTitleData(Activity activity, Item item,
			IViewDrawableLoader bitmapLoader) {
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
		mBitmapLoader = bitmapLoader;
		this.item = item;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.comic_rank_list_title,
				null);
		updateView(convertView, position, parent);
		return convertView;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		final RecycledImageView adPicture = (RecycledImageView) convertView
				.findViewById(R.id.ad_picture);
		// Hidden first so that a reused view, or an item with no icon URL, shows no banner.
		adPicture.setVisibility(View.GONE);
		if (!Utils.isEmpty(item.iconurl)) {
			adPicture.setVisibility(View.VISIBLE);
			showAdImage(adPicture);
			// The click listener is attached only when the banner is shown, so a hidden banner has
			// no click handler set by this code.
			adPicture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LaunchUtil launcher = new LaunchUtil(mActivity);
					Bundle oldBundle = new Bundle();
					IntentUtil.setUniComponentInfo(oldBundle,
							getUniComponentInfo());
					launcher.launchBrowser(null, item.detailurl, oldBundle,
							false);
				}
			});

		}

	}

	/**
	 * Called after the view has been made visible, so a non-empty but non-URL iconurl still ends
	 * up hidden. A URL already bound to this view is not reloaded; otherwise the placeholder is
	 * shown while the image loads.
	 */
	private void showAdImage(ImageView logoImage) {
		if (logoImage != null) {
			if (Utils.isUrlString(item.iconurl)) {
				if (ViewImageLoader.isMyViewBitmap(logoImage, item.iconurl) == false) {
					logoImage
							.setImageResource(R.drawable.mix3icon_default);
					logoImage.setBackgroundResource(0);
					Utils.displayNetworkImage(logoImage, mBitmapLoader,
							R.drawable.mix3icon_default, item.iconurl, null);
				}
			} else {
				logoImage.setVisibility(View.GONE);
			}
			logoImage.setBackgroundResource(0);
		}

	}
}
