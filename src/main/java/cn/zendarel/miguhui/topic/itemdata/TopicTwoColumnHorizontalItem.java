/*
 * Builds one horizontally scrolling list row that shows two consecutive items of a card, starting
 * at mStartPos and wrapping to the front of the card's item array. getView inflates the two-cell
 * layout, sizes the image in each cell from the screen width, then calls updateView to bind text,
 * image and mark. The two cells are the layout's children at positions 1 and 3. updateView gives
 * each cell the id 0 or 1, which onClick later adds to mStartPos to find the clicked item.
 */
package cn.zendarel.miguhui.topic.itemdata;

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
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;
import cn.zendarel.miguhui.widget.MarkTextView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

/**
 * 双列图片下带文字的横拉。
 */
public class TopicTwoColumnHorizontalItem extends AttachListItem implements
		View.OnClickListener {
	/**
	 * One touch listener is shared by both cells; each pass of the cell loop in updateView points
	 * it at the image view.
	 */
	private DarkAccidentProofListener mAccidentProofClick = new DarkAccidentProofListener();

	public TopicTwoColumnHorizontalItem(Activity activity, CardData card,
			IViewDrawableLoader imageLoader, String baseUrl, int startPos,
			AnimationHelper animHelper) {
		super(activity, card, imageLoader, baseUrl, startPos, animHelper);
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		// Child positions i * 2 + 1 pick children 1 and 3, so the other children of the inflated
		// root are left alone.
		View convertView = mActivity.getLayoutInflater().inflate(R.layout.topic_item_general_2_h,parent, false);
		for (int i = 0; i < 2; i++) {
			ViewGroup vg = (ViewGroup) convertView;
			View view = vg.getChildAt(i * 2 + 1);
			setLayoutParams(view);
		}
		updateView(convertView, position, parent);
		return convertView;
	}

	public void setLayoutParams(View v) {
		DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
		ImageView imageView = (ImageView) v.findViewById(R.id.img);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		int topic_padding = (int) (mActivity.getResources()
				.getDimension(R.dimen.home_padding));
		// The screen width, less 10dp and the padding on both sides, is split evenly between the
		// two cells. For example, 1080px wide at density 3 with 36px padding gives (1080 - 30 -
		// 72) / 2 = 489px.
		params.width = (int) (dm.widthPixels - 10 * dm.density - topic_padding
				* 2) / 2;
		// Height keeps a 327:210 width-to-height ratio and then subtracts 5dp. For example, a
		// 489px width gives about 314px before the 5dp is taken off.
		params.height = (int) (params.width / 327f * 210f - Utils.dip2px(
				mActivity, 5f));
		imageView.setLayoutParams(params);
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		super.updateView(convertView, position, parent);

		/* 更新childview */
		for (int i = 0; i < 2; i++) {
			ViewGroup vg = (ViewGroup) convertView;
			View v = vg.getChildAt(i * 2 + 1);
			// The id is the cell's offset from mStartPos, and onClick reads it back to pick the
			// item.
			v.setId(i);
			v.setOnClickListener(this);
			v.setOnTouchListener(mAccidentProofClick);
			MarkTextView markText = (MarkTextView) v
					.findViewById(R.id.mark_layout);
			ImageView hde = (ImageView) v.findViewById(R.id.img);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView slogan = (TextView) v.findViewById(R.id.slogan);

			mAccidentProofClick.setDarkViewId(R.id.img);

			int itemIndex = mStartPos + i;

			// An index past the last item wraps to the start. For example, with 5 items and
			// mStartPos 4, the second cell shows item 0.
			if (itemIndex > mCard.items.length - 1) {
				itemIndex -= mCard.items.length;
			}

			Item item = mCard.items[itemIndex];
			
			// Visibility is reset first because a bound view may be INVISIBLE from an earlier
			// item. INVISIBLE, not GONE, keeps the text rows' space so both cells stay aligned.
			name.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.slogan)) {
				name.setText(item.slogan);
			} else {
				name.setVisibility(View.INVISIBLE);
			}

			slogan.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.slogan2)) {
				slogan.setText(item.slogan2);
			} else {
				slogan.setVisibility(View.INVISIBLE);
			}

			Utils.displayNetworkImage(hde, mImageLoader, getDefaultIconRid(),
					item.iconurl, mBaseUrl);

			TypeViewHelper.setMarkTextView(markText, item.marktext,
					item.markcolor);
		}
	}

	private int getDefaultIconRid() {
		return R.drawable.img_default;
	}
	
	@Override
	public void onClick(View v) {
		// A click on the action area is resolved through its parent cell's position in the row.
		// Cell position 1 or 3, divided by 2, gives offset 0 or 1, wrapped the same way as in
		// updateView.
		if (v.getId() == R.id.action_layout) {
			int childIndex = ((ViewGroup) ((ViewGroup) v.getParent())
					.getParent()).indexOfChild((ViewGroup) v.getParent());
			int index = mStartPos + childIndex / 2;
			if (index > mCard.items.length - 1)
				index -= mCard.items.length;
			Item item = mCard.items[index];

			PlayUtils.doPlayAction(mActivity, mCard, item,
					getUniComponentInfo());
		} else {
			// Any other click comes from a cell itself, whose id is its 0 or 1 offset. A browser
			// opens only when the item's detailurl passes the URL check.
			int id = v.getId();
			int index = mStartPos + id;
			if (index > mCard.items.length - 1)
				index -= mCard.items.length;
			Item item = mCard.items[index];
			if (Utils.isUrlString(item.detailurl)) {
				LaunchUtil lu = new LaunchUtil(mActivity);
				Bundle extras = new Bundle();
				IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
				lu.launchBrowser(item.name, item.detailurl, extras, false);
			}
		}
	}
}
