/*
 * Builds a grid of toggleable text labels, two per row, from a list of label items, and reports
 * every tap to a callback. The constructor stores the callback, count and items and then calls
 * init, which creates and places all the labels at once. Each label's selected state is kept in
 * mClickList by view identity, and a tap flips both that membership and the label's background and
 * text colour.
 */
package cn.zendarel.miguhui.customization.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.customization.datamodule.LabelItem;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomizationLabelView extends RelativeLayout {
	private Context mContext;
	private LabelClickCallBack mLabelClickCallBack;
	private int mLabelCount;
	/**
	 * Holds the label views that are currently selected; a tap adds the view if it is absent and
	 * removes it if present.
	 */
	private List<Object> mClickList;
	private List<LabelItem> mLabelItems;
	
	public CustomizationLabelView(Context context, LabelClickCallBack callBack,int labelCount,final List<LabelItem> labelItems) {
		super(context);
		mLabelClickCallBack = callBack;
		mLabelCount = labelCount;
		mContext = context;
		mLabelItems = labelItems;
		init();
	}

	/**
	 * Only changes the stored count; the labels were already built in the constructor, so existing
	 * views are neither added nor removed.
	 */
	public void setLabelCount(int count){
		mLabelCount = count;
	}
	private void init() {
		mClickList = new ArrayList<Object>();
		LayoutParams layoutParams;
		// mLabelCount must not exceed mLabelItems.size(), because each index reads
		// mLabelItems.get(i).
		TextView[] labels = new TextView[mLabelCount];
		for (int i = 0; i < mLabelCount; i++) {
			layoutParams = new LayoutParams(Utils.dip2px(mContext, 105),
					Utils.dip2px(mContext, 40));
			labels[i] = new TextView(mContext);
			labels[i].setBackgroundResource(R.drawable.ic_custom_label_unclick);
			labels[i].setTextSize(15);
			labels[i].setSingleLine();
			labels[i].setEllipsize(TextUtils.TruncateAt.END);
			labels[i].setTextColor(Color.LTGRAY);
			labels[i].setText(""+mLabelItems.get(i).labelname);
			// Ids start at 1, so the label at index 2 reports 3 to the callback; the layout rules
			// below also find earlier labels through these ids.
			labels[i].setId(i + 1);
			labels[i].setMaxEms(2);
			labels[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mClickList.contains(v)) {
						mClickList.remove(v);
						v.setBackgroundResource(R.drawable.ic_custom_label_unclick);
						((TextView) v).setTextColor(Color.LTGRAY);
					} else {
						mClickList.add(v);
						v.setBackgroundResource(R.drawable.ic_custom_label_clicked);
						((TextView) v).setTextColor(Color.WHITE);
					}
					// The callback fires on both select and deselect with the same id, so the
					// receiver must track toggling itself.
					mLabelClickCallBack.onClickCallBack(v.getId());
				}
			});
			// Even indexes form the left column and odd indexes the right; index i sits 25dp below
			// index i-2 and aligned with it. For example, index 3 goes under index 1. Indexes of 8
			// or more match no case and get no placement rules.
			switch (i) {
			case 0:
				// The first label anchors the left column; every later left-column label inherits
				// this offset through ALIGN_LEFT.
				layoutParams.leftMargin = Utils.dip2px(mContext, 60);
				break;
			case 1:
				layoutParams.rightMargin = Utils.dip2px(mContext, 60);
				layoutParams.leftMargin = Utils.dip2px(mContext, 30);
				// Puts label 1 in the right column next to label 0.
				layoutParams.addRule(RelativeLayout.RIGHT_OF, labels[0].getId());
				break;
			case 2:
			case 4:
			case 6:
				layoutParams.topMargin =  (int) mContext.getResources()
				.getDimension(R.dimen.dp_25);
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, labels[i - 2].getId());
				layoutParams.addRule(RelativeLayout.BELOW, labels[i - 2].getId());
				break;
			case 3:
			case 5:
			case 7:
				layoutParams.topMargin = (int) mContext.getResources()
				.getDimension(R.dimen.dp_25);
				layoutParams.addRule(RelativeLayout.BELOW, labels[i - 2].getId());
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, labels[i - 2].getId());
				break;
			}
			labels[i].setGravity(Gravity.CENTER);
			addView(labels[i], layoutParams);
		}

	}

	public void setLabelClickCallBack(LabelClickCallBack callBack) {
		mLabelClickCallBack = callBack;
	}

	public void releaseLabelClickCallBack(LabelClickCallBack callBack) {
		mLabelClickCallBack = null;
	}

	public interface LabelClickCallBack {
		public void onClickCallBack(int labelType);

	}
}
