/*
 * Builds the header row of a detail section from a card. updateView shows or hides the icon, title
 * and more text depending on which card strings are non-empty, and wires exactly one of the title
 * or more label as the click target. A click then reaches onClick, which opens the card's moreurl
 * in the browser when it passes the URL check.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

public class DetailTitileItem extends AttachListItem implements View.OnClickListener {

	public DetailTitileItem(Activity activity, CardData card,
			IViewDrawableLoader imageLoader, String baseUrl, AnimationHelper animationHelper) {
		super(activity, card, imageLoader, baseUrl, -1, animationHelper);
	}

	@Override
	public View getView(final int position, final ViewGroup parent) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.migu_detail_item_title, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, final int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon1);

		TextView titleView = (TextView) view.findViewById(R.id.title);
		TextView moreView = (TextView) view.findViewById(R.id.more);

		if (!TextUtils.isEmpty(mCard.iconurl)) {

			iconView.setVisibility(View.VISIBLE);
			// The default drawable id is stored on the view as a tag before loading, while the
			// loader call itself receives -1 in its default slot.
			iconView.setTag(R.id.defaultRid, getDefaultIconRid());
			Utils.displayNetworkImage(iconView, mImageLoader,
					-1, mCard.iconurl, mBaseUrl);

		} else {
			iconView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mCard.title)) {

			titleView.setVisibility(View.VISIBLE);
			titleView.setText(mCard.title);

		} else {
			titleView.setVisibility(View.GONE);
		}

		// When more text exists, only the more label is clickable. With no more text, the title
		// takes the listener instead, so the header stays tappable either way.
		if (!TextUtils.isEmpty(mCard.moretext)) {
			moreView.setVisibility(View.VISIBLE);
			moreView.setText(mCard.moretext);
			moreView.setOnClickListener(this);
			moreView.setOnTouchListener(mAccidentProofClick);

		} else {
			moreView.setVisibility(View.GONE);
			titleView.setOnClickListener(this);
			titleView.setOnTouchListener(mAccidentProofClick);
		}
	}

	private int getDefaultIconRid() {
		return R.drawable.default_48_32;
	}

	@Override
	public void onClick(View v) {
		// Nothing happens when moreurl fails the URL check. The title is concatenated with an
		// empty string, so a null title is passed as the text "null".
		if (Utils.isUrlString(mCard.moreurl)) {
			LaunchUtil launchUtil = new LaunchUtil(mActivity);
			Bundle bundle = new Bundle();
			IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
			launchUtil.launchBrowser(mCard.title + "", mCard.moreurl, bundle,
					false);
		}
	}
}
