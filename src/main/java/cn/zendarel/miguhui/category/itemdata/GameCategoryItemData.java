/*
 * Renders one game category tile with an icon and a name, and launches the category's detail URL
 * when tapped. updateView loads the icon through the image loader, using a placeholder from
 * getDefaultIconRid, which subclasses can override, and writes a debug log line each time the icon
 * is set. The row returns false from isEnabled, and taps are handled by the click listener on the
 * row view.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CategoryData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;

@Deprecated
public class GameCategoryItemData extends AbstractListItemData {

	/**
	 * When this is null, updateView returns before touching the inflated view.
	 */
	private CategoryData mSoftCategoryLeft = null;

	protected Activity mActivity;

	protected LayoutInflater mInflater;

	protected IViewDrawableLoader mBitmapLoader;

	public GameCategoryItemData(Activity caller_activity,
			CategoryData soft_left, IViewDrawableLoader _loader) {
		mActivity = caller_activity;
		mSoftCategoryLeft = soft_left;
		mBitmapLoader = _loader;
		mInflater = mActivity.getLayoutInflater();
	}

	@Override
	public View getView(final int _position, final ViewGroup _parent) {
		View convertView = mInflater.inflate(
				R.layout.migu_game_category_item_big_pic_layout, _parent, false);

		updateView(convertView, _position, _parent);
		return convertView;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		if (mSoftCategoryLeft == null) {
			return;
		}
		ImageView softimg1 = (ImageView) convertView.findViewById(R.id.softimg1);
		TextView softname1 = (TextView) convertView
				.findViewById(R.id.softname1);
		// Both views are made visible so that tiles hidden in the layout appear once data is set.
		softimg1.setVisibility(View.VISIBLE);
		softname1.setVisibility(View.VISIBLE);
		if (softimg1 != null) {
			// The placeholder from getDefaultIconRid stays until the icon at iconurl has loaded.
			Utils.displayNetworkImage(softimg1, mBitmapLoader,
					getDefaultIconRid(), mSoftCategoryLeft.iconurl, null);
			softname1.setText(mSoftCategoryLeft.name);
			softimg1.setVisibility(View.VISIBLE);
			softname1.setVisibility(View.VISIBLE);
			 AspLog.d("GameCategoryItemData",
			 "GameCategoryItemData icon--->mSoftCategoryLeft");
		}
		// The row view handles taps itself and launches the category's detailurl with its name.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle extras = new Bundle();
				IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
				launchUtil.launchBrowser(mSoftCategoryLeft.name,
						mSoftCategoryLeft.detailurl, extras, false);

			}
		});

	}

	/**
	 * Override point for the placeholder drawable; this class uses category_default2.
	 */
	protected int getDefaultIconRid() {
		return R.drawable.category_default2;
	}

	@Override
	public boolean isEnabled() {
		// Always false, whatever data the item holds.
		return false;
	}
}
