/*
 * Renders one text-only grid cell for a game CategoryData. When tapped, it launches the category's
 * detail URL through LaunchUtil.launchBrowser with the category name. getView inflates the cell
 * against its parent and delegates to updateView.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CategoryData;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class GameCategoryGridItemData extends AbstractListItemData {

	/**
	 * The single category shown by this cell; when it is null, updateView leaves the inflated cell
	 * untouched and not clickable.
	 */
	private CategoryData mSoftCategoryLeft = null;

	protected Activity mActivity;

	protected LayoutInflater mInflater;

	protected IViewDrawableLoader mBitmapLoader;

	public GameCategoryGridItemData(Activity caller_activity,
			CategoryData soft_left, IViewDrawableLoader _loader) {
		mActivity = caller_activity;
		mSoftCategoryLeft = soft_left;
		mBitmapLoader = _loader;
		mInflater = mActivity.getLayoutInflater();
	}

	@Override
	public View getView(final int _position, final ViewGroup _parent) {
		View convertView = mInflater.inflate(
				R.layout.migu_game_category_item_gridview, _parent, false);

		updateView(convertView, _position, _parent);
		return convertView;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		if (mSoftCategoryLeft == null) {
			return ;
		}
		
		TextView softname1 = (TextView) convertView
				.findViewById(R.id.item_gridview_tv);
		// Forces the label visible, so the text shows even if the layout hides the view by
		// default.
		softname1.setVisibility(View.VISIBLE);
		 
		softname1.setText(mSoftCategoryLeft.name);
		// The listener reads mSoftCategoryLeft when tapped, so it launches whatever category the
		// field holds at that moment.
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
}
