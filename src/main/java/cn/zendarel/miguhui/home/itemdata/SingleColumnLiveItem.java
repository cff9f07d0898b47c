/*
 * Binds one card item to the live layout and opens its detail url in the in-app browser when the
 * row is tapped. updateView fills the channel image, program name, slogan and mark. If the card,
 * its items array or the item is missing, it leaves those fields untouched. getView gives the root
 * id 1, which is the only id onClick acts on.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MarkTextView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;

public class SingleColumnLiveItem extends AttachListItem implements
		View.OnClickListener {
	private boolean mIsLineVisible = true;

	public SingleColumnLiveItem(Activity activity, CardData card,
			IViewDrawableLoader imageLoader, String baseUrl, int startPos,
			AnimationHelper animHelper) {
		super(activity, card, imageLoader, baseUrl, startPos, animHelper);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View rootView = LayoutInflater.from(mActivity).inflate(
				R.layout.migu_home_item_live, parent, false);
		// Matched by case 1 in onClick; a root without this id would have its taps ignored.
		rootView.setId(1);
		updateView(rootView, position, parent);
		return rootView;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		ImageView channelImageView = (ImageView) view
				.findViewById(R.id.image_livechannel);
		TextView programView = (TextView) view
				.findViewById(R.id.textview_program);
		TextView sloganView = (TextView) view.findViewById(R.id.textview_slogan);

		View line = view.findViewById(R.id.line);
		// The live layout must contain a line view, since it is used without a null check.
		line.setVisibility(mIsLineVisible ? View.VISIBLE : View.GONE);
		MarkTextView markTextView = (MarkTextView) view
				.findViewById(R.id.mark_layout);
		if(mCard != null && mCard.items != null && mCard.items[mStartPos] != null) {

			Item item = mCard.items[mStartPos];
			Utils.displayNetworkImage(channelImageView, mImageLoader,
					R.drawable.img_default, item.iconurl, mBaseUrl);
			programView.setText(item.name);
			sloganView.setText(item.slogan);
			
			TypeViewHelper.setMarkTextView(markTextView, item.marktext,
					item.markcolor);
		}
		// Set even when no item was bound, so a tap still reaches onClick.
		view.setOnClickListener(this);
	}

	public void setLineVisible(boolean isLineVisible) {
		mIsLineVisible = isLineVisible;

		ListBrowserActivity activity = (ListBrowserActivity) mActivity;
		activity.notifyDataChanged(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			// Requires mCard and its items array to be non-null here; only a null item is skipped.
			// detailurl is passed on without a URL check.
			Item item = mCard.items[mStartPos];
			if (item != null) {
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle args = new Bundle();
				IntentUtil.setUniComponentInfo(args, getUniComponentInfo());
				launchUtil.launchBrowser(item.name, item.detailurl, args, false);
			}
			break;
		}
	}

}
