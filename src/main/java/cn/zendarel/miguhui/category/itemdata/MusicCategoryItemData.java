/*
 * Shows one music category as a list row and opens a browser page when the row is tapped. getView
 * inflates the row layout and hands it to updateView. updateView uses mType to choose the image
 * URL, the placeholder size and the text fields, then attaches the shared clickListener. At click
 * time the listener reads the same mType to pick the title and URL for LaunchUtil.launchBrowser.
 * Any mType other than 0 or 1 binds only the image, and a tap on that row does nothing.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.category.datamodule.MusicCategory;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class MusicCategoryItemData extends AbstractListItemData {
	private Activity mCallerActivity;
	private MusicCategory mCategory;
	/**
	 * Loader handed to Utils.displayNetworkImage for the category image.
	 */
	ViewDrawableLoader mViewDrawableLoader = null;
	/**
	 * Selects the row mode. With 0 the row uses iconurl, name and detailurl and hides the intro.
	 * With 1 it uses logourl, contentname, singername and url, and shows the intro.
	 */
	int mType = 0;

	public MusicCategoryItemData(Activity context, MusicCategory category,
			ViewDrawableLoader viewDrawableLoader, int type) {
		mCallerActivity = context;
		mCategory = category;
		mViewDrawableLoader = viewDrawableLoader;
		mType = type;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mCallerActivity).inflate(
				R.layout.migu_category_music_item, parent, false);
		updateView(view, position, parent);

		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// Only categorylogo is null-checked, so the layout must contain categoryname and
		// categoryintro for modes 0 and 1.
		ImageView categorylogo = (ImageView) view
				.findViewById(R.id.categorylogo);
		TextView categoryname = (TextView) view.findViewById(R.id.categoryname);
		TextView categoryintro = (TextView) view
				.findViewById(R.id.categoryintro);

		// With a null category nothing is bound and no click listener is attached, so the inflated
		// layout keeps its defaults.
		if (mCategory != null) {
			String iconurl = "";
			// For example, mType 1 loads logourl with the 214x214 placeholder, and mType 0 loads
			// iconurl with the 200x200 one.
			if (mType == 0)
				iconurl = mCategory.iconurl;
			else
				iconurl = mCategory.logourl;

			if (null != categorylogo) {
				if (mType == 0)
					Utils.displayNetworkImage(categorylogo, mViewDrawableLoader,
							R.drawable.default_200x200, iconurl, null);
				else
					Utils.displayNetworkImage(categorylogo,
							mViewDrawableLoader,
							R.drawable.default_214x214, iconurl, null);
			}

			switch (mType) {
			case 0:
				// TextUtils.isEmpty treats null and "" alike, and both show the fixed fallback
				// label.
				if (!TextUtils.isEmpty(mCategory.name))
					categoryname.setText(mCategory.name + "");
				else
					categoryname.setText("未知歌手分类");
				// Visibility is set explicitly in both cases so the intro is correct whatever
				// state the view arrived in.
				categoryintro.setVisibility(View.GONE);
				break;

			case 1:
				if (!TextUtils.isEmpty(mCategory.contentname))
					categoryname.setText(mCategory.contentname + "");
				else
					categoryname.setText("未知专辑");
				categoryintro.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(mCategory.singername))
					categoryintro.setText(mCategory.singername + "");
				else
					categoryintro.setText("暂无");
				break;
			default:
				break;
			}

			// The listener is attached only after the category has been bound, so rows without
			// data stay inert.
			view.setOnClickListener(clickListener);
		}
	}

	/**
	 * A single listener instance per item that reads mCategory and mType at tap time rather than
	 * at bind time.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Bundle bundle = new Bundle();
			// The bundle carries this item's component info into the launched page.
			IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
			if (mCategory != null) {
				switch (mType) {
				case 0:
					LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);

					String url = mCategory.detailurl;
					launchUtil.launchBrowser(mCategory.name, url, bundle, false);

					break;

				case 1:
					LaunchUtil launchUtilLaunchUtil = new LaunchUtil(
							mCallerActivity);

					String songurl = mCategory.url;
					launchUtilLaunchUtil.launchBrowser(mCategory.contentname,
							songurl, bundle, false);
					break;
				default:
					break;
				}
			}
		}
	};
}
