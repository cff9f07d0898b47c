/*
 * Renders one row of three ranked entries from a NewRankItem's items array, starting at
 * mStartPosition and wrapping past the end. updateView treats each direct ViewGroup child of the
 * inflated layout as a column and renumbers its id to the column index. It then fills the name,
 * author and icon, sets the top-three badge by column, and sizes the icon from the entry's type
 * through setLayoutParams. onClick turns the clicked column id back into an array index with the
 * same wrap and opens that entry's detail page, so a click relies on updateView having renumbered
 * the columns.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.rank.datamodule.NewRankItem;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.UIUtil;

public class ThreeColumnRankItemData extends AbstractListItemData implements View.OnClickListener {

	private NewRankItem mRankItem;

	private Activity mCallActivity;
	private AccidentProofClick mAccidentProofClick;
	private int mStartPosition;
	private IViewDrawableLoader mViewDrawableLoader;

	public ThreeColumnRankItemData(Activity activity, NewRankItem item, int startPosition,
			IViewDrawableLoader loader) {
		mCallActivity = activity;
		mViewDrawableLoader = loader;
		mRankItem = item;
		mStartPosition = startPosition;
		this.mAccidentProofClick = new AccidentProofClick();
	}

	@Override
	public View getView(int positionInAdapter, ViewGroup parentView) {
		LayoutInflater inflater = LayoutInflater.from(mCallActivity);
		View view = inflater.inflate(R.layout.migu_rank_item_3,
				parentView, false);
		updateView(view, positionInAdapter, parentView);
		return view;
	}

	/**
	 * Sizes a view from the item type, using dp values multiplied by screen density; unlisted
	 * types keep their current params, which are still written back.
	 */
	public void setLayoutParams(View view, int type) {
		if (view == null) {
			return;
		}
		
		DisplayMetrics displayMetrics = UIUtil.getDisplayMetric(mCallActivity);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		
		switch(type) {
		case 1:
		case 2:
			if (view.getId() == R.id.icon) {
				// Types 1 and 2 get a fixed 72 dp square; at density 2.0 that is 144 px by 144 px.
				params.width = (int)(144.0f*displayMetrics.density/2.0f);
				params.height = params.width;
			}
			
			if (view.getId() == R.id.divider_first) {
				
			} else if (view.getId() == R.id.divider_second) {
				
			}
			break;
		case 3:
		case 4:
			if (view.getId() == R.id.icon) {
				// Types 3 and 4 split the screen width minus 32 dp into thirds, square; at 1080 px
				// and density 3.0 that is (1080 - 96) / 3 = 328 px.
				params.width = (int) ((displayMetrics.widthPixels-32.0f*displayMetrics.density) / 3);
				params.height = params.width;
			}
			
			if (view.getId() == R.id.divider_first || view.getId() == R.id.divider_second) {
				params.width = (int) (6.0f * displayMetrics.density);
				params.height = params.height;
			}
			break;
		case 5:
		case 8:
			if (view.getId() == R.id.icon) {
				// Types 5 and 8 take the width minus 46 dp over three and a fixed 140 dp height;
				// at 1080 px and density 3.0 that is (1080 - 138) / 3 = 314 px wide by 420 px
				// high.
				params.width = (int) ((displayMetrics.widthPixels-46.0f*displayMetrics.density) / 3);
				params.height = (int) (280.0f*displayMetrics.density /2.0f);
			}
			
			if (view.getId() == R.id.divider_first || view.getId() == R.id.divider_second) {
				params.width = (int) (15.0f * displayMetrics.density);
				params.height = params.height;
			}
			break;
		}
		view.setLayoutParams(params);
	}
	
	@Override
	public void updateView(View view, int positionInAdapter, ViewGroup parentView) {
		ViewGroup viewGroup = (ViewGroup) view;
		int count = 0;
		// count advances only for ViewGroup children, so any other direct children do not shift
		// the column numbering.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				// The child's id is overwritten with its column index (0, 1, 2…). onClick reads
				// this id back and adds it to the start position, with the same wrap as below.
				child.setId(count);
				child.setOnClickListener(this);
				child.setOnTouchListener(mAccidentProofClick);
				TextView title = (TextView) child.findViewById(R.id.name);
				ImageView icon = (ImageView) child.findViewById(R.id.icon);
				TextView author = (TextView) child.findViewById(R.id.author);

				ImageView ranktop = (ImageView) child.findViewById(R.id.image_tag);

				int position = mStartPosition + count;
				// A single subtraction wraps the index, so start plus column must stay below twice
				// the array length; with 5 items and start 4, column 1 gives 5, which becomes 0.
				if (position > mRankItem.items.length - 1) {
					position -= mRankItem.items.length;
				}
				Item itemData = mRankItem.items[position];
				
				setLayoutParams(icon, itemData.type);
				/* set name */
				if (!TextUtils.isEmpty(itemData.name)) {
					title.setVisibility(View.VISIBLE);
					title.setText(itemData.name);
				} else {
					// INVISIBLE rather than GONE keeps the empty text's space, so the three
					// columns keep the same layout.
					title.setVisibility(View.INVISIBLE);
				}
				/* set subtitle */
				if (!TextUtils.isEmpty(itemData.author)) {
					author.setVisibility(View.VISIBLE);
					author.setText(itemData.author);
				} else {
					author.setVisibility(View.INVISIBLE);
				}

				// Badges follow the column, not the entry, so the first column shows rank_1
				// whatever mStartPosition is.
				if (count == 0) {
					ranktop.setImageResource(R.drawable.rank_1);
				}
				if (count == 1) {
					ranktop.setImageResource(R.drawable.rank_2);
				}
				if (count == 2) {
					ranktop.setImageResource(R.drawable.rank_3);
				}
				count++;

				/* set icon */
				int defaultRid = getDefaultIconRid();
				String iconUrl = itemData.iconurl;
				String pPSBaseAddress = MiguApplication.getServiceAddress(mCallActivity)
						.getPPSBaseAddress();
				
				Utils.displayNetworkImage(icon, mViewDrawableLoader, defaultRid, iconUrl, pPSBaseAddress);
			}
		}

	}

	private int getDefaultIconRid() {
		return R.drawable.default_150_150;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int position = mStartPosition + id;
		if (position > mRankItem.items.length - 1) {
			position -= mRankItem.items.length;
		}
		Item itemData = mRankItem.items[position];
		PlayUtils.gotoDetail(mCallActivity, null, itemData, getUniComponentInfo());
	}

}
