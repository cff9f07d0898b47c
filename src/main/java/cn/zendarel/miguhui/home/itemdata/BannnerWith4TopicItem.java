/*
 * List item that shows four topic tiles from an entry array rather than the card's items. getView
 * inflates the tile layout and binds it through updateView, which sizes each tile to the screen,
 * sets its caption and background image, and registers clicks. updateView does not call
 * super.updateView, so AttachListItem's entry animation never runs for this item. onClick maps the
 * tile id back to an entry and opens its URL when Utils.isUrlString accepts it.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class BannnerWith4TopicItem extends AttachListItem implements
		View.OnClickListener {

	private EntryData[] mEntrys;
	/**
	 * Tile ids in entry order: imageIds[j] binds mEntrys[j], and onClick maps the same ids back.
	 */
	private final int[] imageIds = { R.id.image_lt, R.id.image_rt,
			R.id.image_lb, R.id.image_rb };

	public BannnerWith4TopicItem(Activity activity, CardData card,
			IViewDrawableLoader iImageLoader, String documentUrl,
			int nStartPos, AnimationHelper animationHelper,
			AbstractListItemData.OnToggleListener listener, EntryData[] entrys) {
		super(activity, card, iImageLoader, documentUrl, nStartPos,
				animationHelper, listener);
		this.mEntrys = entrys;
	}

	public BannnerWith4TopicItem(Activity activity, CardData card,
			IViewDrawableLoader iImageLoader, String documentUrl,
			int nStartPos, AnimationHelper animationHelper,
			EntryData[] entrys) {
		super(activity, card, iImageLoader, documentUrl, nStartPos,
				animationHelper);
		this.mEntrys = entrys;
	}

	@Override
	public View getView(int nIndex, ViewGroup parentView) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.migu_home_item_banner_4_topic, parentView, false);
		updateView(view, nIndex, parentView);
		return view;
	}

	@Override
	public void updateView(View view, int nIndex, ViewGroup viewGroup) {
		// Needs at least four entries; with null or fewer, nothing is bound and the tiles keep
		// their inflated defaults without click listeners.
		if (mEntrys == null || mEntrys.length < 4) {
			return;
		}
		for (int j = 0; j < 4; j++) {
			ViewGroup layout = (ViewGroup) view.findViewById(imageIds[j]);
			// Each tile is resized on every bind, reusing the params its parent in the inflated
			// layout gave it.
			setLayoutParams(layout);
			layout.setOnClickListener(this);
			TextView nameTxt = (TextView) layout
					.findViewById(R.id.text);
			View txtLf =  layout
					.findViewById(R.id.txt_lf);
			View txtRf  =  layout
					.findViewById(R.id.txt_rf);
			ImageView imgView = (ImageView) layout
					.findViewById(R.id.image);
			// An empty name hides the caption and both side views; otherwise all three are shown
			// again, resetting visibility on rebind.
			if (TextUtils.isEmpty(mEntrys[j].entryname)) {
				txtLf.setVisibility(View.GONE);
				nameTxt.setVisibility(View.GONE);
				txtRf.setVisibility(View.GONE);
			}
			else{
				txtLf.setVisibility(View.VISIBLE);
				nameTxt.setVisibility(View.VISIBLE);
				nameTxt.setText(mEntrys[j].entryname);
				txtRf.setVisibility(View.VISIBLE);
			}
			Utils.displayNetworkImage(imgView, this.mImageLoader, getDefaultIconRid(),
					mEntrys[j].entrybgurl, mBaseUrl);
		}

	}

	@Override
	public void onClick(View view) {
		int pos = 0;
		// An unknown id keeps pos 0, so it opens the first entry.
		switch (view.getId()) {
		case R.id.image_lt:
			pos = 0;
			break;
		case R.id.image_rt:
			pos = 1;
			break;
		case R.id.image_lb:
			pos = 2;
			break;
		case R.id.image_rb:
			pos = 3;
			break;
		}
		if (pos < this.mEntrys.length) {
			EntryData item = mEntrys[pos];
			// Entries whose URL fails Utils.isUrlString are skipped, so the tap does nothing.
			if(Utils.isUrlString(item.entryurl)){
				LaunchUtil launchUtil = new LaunchUtil(this.mActivity);
				Bundle extras = new Bundle();
				IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
				launchUtil.launchBrowser("", item.entryurl, extras, false);
			}
		}
	}
	private int getDefaultIconRid() {
		return R.drawable.img_default;
  }
	public void setLayoutParams(View view) {
		DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
		int width = dm.widthPixels * 340 / 720;
		// Tile is 340/720 of screen width with a 340:185 shape; e.g. 1080 px gives 510 x 277 px
		// after integer division.
		int height = width * 185 /340;
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		view.setLayoutParams(layoutParams);
	}

}
