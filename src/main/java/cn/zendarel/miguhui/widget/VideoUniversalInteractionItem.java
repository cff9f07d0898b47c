/*
 * Extends the shared interaction item with a video layout whose amount line shows the play count
 * followed by "播放".
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

public class VideoUniversalInteractionItem extends UniversalInteractionItem {

	/**
	 * The activity this item was constructed with; each instance inflates with its own.
	 */
	private Activity mActivity;
	private TextView praise_tv;
	
	private UniversalInteractionItemBean mItemDetailBean;

	public VideoUniversalInteractionItem(Activity activity,UniversalInteractionItemBean item) {
		super(activity, item);
		mActivity = activity;
		mItemDetailBean = item;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflates a fresh view from the stored activity on every call and fills it through
		// updateView.
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.item_detail_user_video_interaction_item, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// With no bean the view is left as inflated. An empty amount hides the count line with
		// GONE, so it takes no space.
		if(mItemDetailBean != null){
			super.updateView(view, position, parent);
			TextView amount = (TextView) view.findViewById(R.id.tv_amount);
			if(!TextUtils.isEmpty(mItemDetailBean.amount)){
				amount.setText(mItemDetailBean.amount + "播放");
				amount.setVisibility(View.VISIBLE);
			}else{
				amount.setVisibility(View.GONE);
			}
		}
	}
	



}
