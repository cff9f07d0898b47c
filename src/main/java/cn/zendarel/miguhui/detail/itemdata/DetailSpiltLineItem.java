/*
 * Renders a split-line row in a detail list. getView inflates the split-line layout and hands it
 * to updateView, which only runs the base item binding, so no card field is shown here.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;

import elmero.imageloader.IViewDrawableLoader;

public class DetailSpiltLineItem extends AttachListItem {


	public DetailSpiltLineItem(Activity activity, CardData card,
			IViewDrawableLoader imageLoader, String baseUrl, AnimationHelper animationHelper) {
		// The start position passed up is -1, and this row never reads a card item by index.
		super(activity, card, imageLoader, baseUrl, -1, animationHelper);
	}

	@Override
	public View getView(final int position, final ViewGroup parent) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.migu_split_line_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, final int position, ViewGroup parent) {
		super.updateView(view, position, parent);
	}
}
