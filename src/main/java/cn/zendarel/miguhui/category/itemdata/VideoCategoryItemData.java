/*
 * Shows one list row for a single video category. getView inflates the row against the parent
 * without attaching it and hands it to updateView. updateView loads the icon, sets the name and
 * registers the item as its own click listener. A click opens the category's detail URL in the
 * browser.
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
import cn.zendarel.miguhui.common.datamodule.CategoryData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

/**
 * 视频分类数据
 * 
 */
public class VideoCategoryItemData extends AbstractListItemData implements View.OnClickListener {

	protected IViewDrawableLoader mBitmapLoader;// 图片管理器对象
	private Activity mCallerActivity;// 父Activity
	private CategoryData mCategory;// 数据模型

	public VideoCategoryItemData(Activity activity, CategoryData category, IViewDrawableLoader imageLoader) {
		mCallerActivity = activity;
		mCategory = category;
		mBitmapLoader = imageLoader;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.migu_category_video_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		TextView categoryname = (TextView) convertView.findViewById(R.id.categoryname);
		ImageView categorylogo = (ImageView) convertView.findViewById(R.id.categorylogo);

		// migu_default_76 is passed to the loader as the fallback drawable.
		Utils.displayNetworkImage(categorylogo, mBitmapLoader, R.drawable.migu_default_76, mCategory.iconurl, null);

		categoryname.setText(mCategory.name);

		// Taps on the bound row go to onClick below, which reads mCategory at click time.
		convertView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String uri = mCategory.detailurl;
		// A null or empty detail URL makes the tap do nothing.
		if (TextUtils.isEmpty(uri)) {
			return;
		}

		final LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
		final Bundle moduledata = new Bundle();
		// The item's component info goes into the bundle, so the opened page receives this row's
		// context.
		IntentUtil.setUniComponentInfo(moduledata, getUniComponentInfo());
		launchUtil.launchBrowser(mCategory.name, uri, moduledata, false);
	}
}
