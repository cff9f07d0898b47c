/*
 * Renders a home-list row with two item cells side by side, filled from the card's items starting
 * at mStartPos and wrapping once to the start of the array, and opens the tapped item. getView
 * sizes each cell's icon, then updateView binds the name, author, slogan, icon and corner mark.
 * onClick either starts playback from an action area or opens the item's detail URL in a browser
 * with an empty title. There is no live-program or subscription handling.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;
import cn.zendarel.miguhui.widget.MarkTextView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class TwoColumnVerticalItem extends AttachListItem implements
		View.OnClickListener {
	private DarkAccidentProofListener mDarkProofListener = new DarkAccidentProofListener();

	public TwoColumnVerticalItem(Activity activity, CardData card,
			IViewDrawableLoader imageLoader, String baseUrl, int width,
			AnimationHelper helper) {
		super(activity, card, imageLoader, baseUrl, width, helper);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.migu_home_item_general_2_v, parent, false);
		ViewGroup childView = (ViewGroup) view;
		for (int i = 0; i < 2; i++) {
			View singleView = childView.getChildAt(i * 2 + 1);
			// This is the same single wrap as in updateView: with 4 items and mStartPos 3, column
			// 1 maps to index 0.
			int itemPos = mStartPos + i;
			itemPos = itemPos > mCard.items.length - 1 ? itemPos
					- mCard.items.length : itemPos;
			setLayoutParams(singleView, mCard.items[itemPos].type);

		}
		updateView(view, position, parent);
		return view;
	}

	public void setLayoutParams(View view, int type) {
		DisplayMetrics mDisplayMetrics = UIUtil.getDisplayMetric(mActivity);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		// Both branches set a 75dp by 94dp icon (150 and 188 halved), so the type does not change
		// the size. At density 2 that is 150 by 188 px.
		switch (type) {
		case 5:
			layoutParams.width = (int) (mDisplayMetrics.density * 150 / 2);
			layoutParams.height = (int) (mDisplayMetrics.density * 188 / 2);
			break;

		default:
			layoutParams.height = (int) (mDisplayMetrics.density * 188 / 2);
			layoutParams.width = (int) (mDisplayMetrics.density * 150 / 2);
			break;
		}
		imageView.setLayoutParams(layoutParams);
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);

		ViewGroup viewGroup = (ViewGroup) view;
		for (int i = 0; i < 2; i++) {
			View singleLayout = viewGroup.getChildAt(i * 2 + 1);
			// The column index becomes the cell id, and onClick reads it back.
			singleLayout.setId(i);
			singleLayout.setOnClickListener(this);
			singleLayout.setOnTouchListener(mDarkProofListener);
			ImageView imageView = (ImageView) singleLayout
					.findViewById(R.id.icon);
			TextView title = (TextView) singleLayout.findViewById(R.id.name);
			TextView slogans = (TextView) singleLayout
					.findViewById(R.id.slogan);
			TextView slogans2 = (TextView) singleLayout
					.findViewById(R.id.slogan2);
			MarkTextView markLabelView = (MarkTextView) singleLayout
					.findViewById(R.id.mark_layout);

			mDarkProofListener.setDarkViewId(R.id.icon);

			int itemPos = mStartPos + i;
			// There is no range guard here, so mStartPos plus the column must stay below twice the
			// items length.
			itemPos = itemPos > mCard.items.length - 1 ? itemPos
					- mCard.items.length : itemPos;

			Item item = mCard.items[itemPos];

			title.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.name))
				title.setText(item.name);
			else {
				title.setVisibility(View.INVISIBLE);
			}

			// An empty author collapses its line with GONE, while an empty slogan below stays
			// INVISIBLE and keeps its space.
			if (!TextUtils.isEmpty(item.author)) {
				slogans.setVisibility(View.VISIBLE);
				slogans.setText(item.author);
			} else {
				slogans.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(item.slogan)) {
				slogans2.setVisibility(View.VISIBLE);
				slogans2.setText(item.slogan);
			} else {
				slogans2.setVisibility(View.INVISIBLE);
			}
			Utils.displayNetworkImage(imageView, mImageLoader,
					getDefaultIconRid(), item.iconurl, mBaseUrl);
			TypeViewHelper.setMarkTextView(markLabelView, item.marktext,
					item.markcolor);
		}

	}

	private int getDefaultIconRid() {
		return R.drawable.img_default;
	}

	@Override
	public void onClick(View v) {
		// The action area finds its column from its cell's index in the row (1 or 3, halved), then
		// applies the same single wrap.
		if (v.getId() == R.id.action_layout) {
			ViewParent parent = v.getParent().getParent();
			ViewGroup viewGroup = (ViewGroup) parent;
			int index = viewGroup.indexOfChild((ViewGroup) v.getParent());
			index = index / 2 + mStartPos;
			index = (index > mCard.items.length - 1) ? index - mCard.items.length
					: index;
			Item item = mCard.items[index];
			PlayUtils.doPlayAction(mActivity, mCard, item,
					getUniComponentInfo());
			return;
		}
		int index = v.getId() + mStartPos;
		index = index > mCard.items.length - 1 ? index - mCard.items.length
				: index;
		Item item = mCard.items[index];
		// Only an item whose detailurl passes Utils.isUrlString opens; otherwise the tap does
		// nothing. The browser gets an empty title rather than the item name.
		if (Utils.isUrlString(item.detailurl)) {
			LaunchUtil launch = new LaunchUtil(mActivity);
			Bundle bundle = new Bundle();
			IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
			launch.launchBrowser("", item.detailurl, bundle, false);
			return;
		}
	}

}
