/*
 * List item that shows up to three activity cards from a card's items, beginning at the start
 * position given to the constructor. getView inflates the three-card layout and binds it through
 * updateView. After the inherited entry animation, updateView fills each available card's name,
 * name colour, slogan, image and mark, and wires its click and touch handlers. onClick maps the
 * tapped card back to the same item and opens its detail URL in the browser, with component info
 * in the extras.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

public class ActivitiesListItem extends AttachListItem implements
		View.OnClickListener {

	public ActivitiesListItem(Activity activity, CardData card,
			IViewDrawableLoader iImageLoader, String documentUrl, int nStartPos,
			AnimationHelper animationHelper) {
		super(activity, card, iImageLoader, documentUrl, nStartPos, animationHelper);
	}

	@Override
	public View getView(int nIndex, ViewGroup parentView) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.migu_home_item_activities, parentView, false);
		updateView(view, nIndex, parentView);
		return view;
	}

	@Override
	public void updateView(View view, int nIndex, ViewGroup viewGroup) {
		super.updateView(view, nIndex, viewGroup);
		View[] mainLayouts = new View[] { view.findViewById(R.id.card1),
				view.findViewById(R.id.card2), view.findViewById(R.id.card3) };
		TextView[] nameTxts = new TextView[3];
		TextView[] sloganTxts = new TextView[3];
		ImageView[] imgViews = new ImageView[3];
		ViewGroup[] markLayouts = new ViewGroup[3];

		int nRemain = mCard.items.length - this.mStartPos;
		// Cards filled are the items left after mStartPos, capped at 3; e.g. 7 items from position
		// 6 fill card1 only, leaving card2 and card3 unbound and without listeners.
		int nCount = nRemain > 3 ? 3 : nRemain;
		for (int i = 0; i < nCount; i++) {
			nameTxts[i] = (TextView)mainLayouts[i].findViewById(R.id.name);
			sloganTxts[i] = (TextView)mainLayouts[i].findViewById(R.id.slogan);
			imgViews[i] = (ImageView)mainLayouts[i].findViewById(R.id.image);
			markLayouts[i] = (ViewGroup)mainLayouts[i].findViewById(R.id.mark_layout);
			Item item = this.mCard.items[mStartPos + i];
			nameTxts[i].setText(TextUtils.isEmpty(item.name) ? "" : item.name);
			if(!TextUtils.isEmpty(item.namecolor)){
				// namecolor is hex without the leading '#'; Color.parseColor throws
				// IllegalArgumentException on a malformed value.
				nameTxts[i].setTextColor(Color.parseColor("#" + item.namecolor));
			}else{
				nameTxts[i].setTextColor(Color.BLACK);
			}
			sloganTxts[i].setText(TextUtils.isEmpty(item.slogan) ? "" : item.slogan);

			Utils.displayNetworkImage(imgViews[i], this.mImageLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);
			TypeViewHelper.setMarkLayout(markLayouts[i], item.marktext, item.markcolor);
			mainLayouts[i].setOnClickListener(this);
			// Each bound card gets this item as its click handler and the base class's shared
			// AccidentProofClick as its touch listener.
			mainLayouts[i].setOnTouchListener(this.mAccidentProofClick);
		}
	}
	private int getDefaultIconRid() {
		return R.drawable.img_default;
    }
	@Override
	public void onClick(View view) {
		// card1, or any other id, maps to index 0, so mStartPos + index names the same item that
		// updateView bound to that card.
		int index = 0;
		switch (view.getId()) {
		case R.id.card2:
			index = 1;
			break;
		case R.id.card3:
			index = 2;
			break;
		}

		Item item = this.mCard.items[index + this.mStartPos];
		LaunchUtil launchUtil = new LaunchUtil(this.mActivity);
        Bundle extras = new Bundle();
		IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
		launchUtil.launchBrowser(item.name, item.detailurl, extras, false);
	}

}
