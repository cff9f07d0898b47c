/*
 * Shows a single title line at the top of a rank list: getView inflates the hint layout, and
 * updateView writes the title given at construction into it.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;

public class RankListTopHintItem extends AbstractListItemData {
	protected Activity mActivity;
	protected LayoutInflater mInflater;
	protected TextView rank_title_tv;
	protected String titleName;
	
	public RankListTopHintItem(Activity activity, String str){
		mActivity = activity;
		// The inflater is created once here and reused on every getView.
		mInflater = LayoutInflater.from(activity);
		titleName = str;
	}
	
	@Override
	public View getView(int pos, ViewGroup viewGroup) {
		View contentView = mInflater.inflate(R.layout.rank_list_top_title_hint_item, null);
		updateView(contentView, pos, viewGroup);
		return contentView;
	}

	@Override
	public void updateView(View contentView, int pos, ViewGroup viewGroup) {
		rank_title_tv = (TextView) contentView.findViewById(R.id.rank_title_tv);
		// Concatenating with "" shows "null" when no title was given.
		rank_title_tv.setText(titleName+"");
	}

}
