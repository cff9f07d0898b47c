/*
 * Builds an empty-result row with an icon, a main message, an optional second message and an
 * optional divider line. The constructor sets a default icon and a default message, and the
 * setters replace these values. updateView reads the fields each time it binds, so setters take
 * effect on the next bind. getView also stretches the row to fill whatever list height the rows
 * already laid out leave free.
 */
package cn.zendarel.miguhui.common.itemdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;

public class NullContentFilterItemData extends AbstractListItemData {
	/**
	 * 数据为空或搜索不到与之相关资料
	 * **/
	Context mContext;
	int resNullDataId;
	String strNullDataTv;
	String strNullDataTv2;
	boolean isLineVisible;

	public NullContentFilterItemData(Context context) {
		mContext = context;
		resNullDataId = R.drawable.no_item_img;
		// Default text used until setStrNullDataTv replaces it; the second line stays null, and so
		// hidden, unless set.
		strNullDataTv = mContext.getString(R.string.history_music_null_data_tv);
	}

	/**
	 * 自定义内容数据为空图标
	 * 
	 * @param resNullDataId
	 *            图标资源id
	 */
	public void setNullDataImageView(int resNullDataId) {
		this.resNullDataId = resNullDataId;
	}

	/**
	 * 自定义内容数据为空文本信息
	 * 
	 * @param nullDataTv
	 *            文本信息
	 */
	public void setStrNullDataTv(String nullDataTv) {
		this.strNullDataTv = nullDataTv;
	}

	/**
	 * 自定义内容数据为空文本信息2
	 * 
	 * @param nullDataTv2
	 */
	public void setNullDataTv2(String nullDataTv2) {
		this.strNullDataTv2 = nullDataTv2;
	}

	/**
	 *  是否显示分割线
	 * @param isLineVisible
	 */
	public void setIsLineVisible(boolean isLineVisible) {
		this.isLineVisible = isLineVisible;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		/** 加载内容为空的xml修改适应listview的高度 */
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.null_content_filter_item, null);
		// The context must be a ListBrowserActivity whose list is a ListView, or these casts throw
		// ClassCastException.
		ListBrowserActivity activity = (ListBrowserActivity) mContext;
		ListView listView = (ListView) activity.getAbsListView();
		int count = listView.getChildCount();
		if (count > 0) {
			int height = 0;
			for (int i = 0; i < count; i++) {
				height += listView.getChildAt(i).getMeasuredHeight();
			}
			// Example: a list measured 1000 px tall with two children of 300 px each gives
			// remaining 400, so this row is made 400 px tall and fills the rest of the list.
			int remaining = listView.getMeasuredHeight() - height;
			// When the children are unmeasured (height 0) or already fill the list, the inflated
			// layout keeps its own height.
			if (height > 0 && remaining > 0){
				// 修改高度
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, remaining));
			}
		}
		updateView(convertView, position, parent);
		return convertView;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		TextView iNullDataTv = (TextView) view.findViewById(R.id.null_data_tv);
		TextView iNullDataTv2 = (TextView) view.findViewById(R.id.null_data_tv2);
		ImageView inullDataImageView = (ImageView) view.findViewById(R.id.null_data_iv);
		View viewLine = view.findViewById(R.id.viewLine);
		// Both branches set the visibility, so a reused view never keeps the line state of an
		// earlier bind.
		if(isLineVisible){
			viewLine.setVisibility(View.VISIBLE);
		}else{
			viewLine.setVisibility(View.GONE);
		}
		iNullDataTv.setText(strNullDataTv);
		inullDataImageView.setImageResource(resNullDataId);
		// The second line is hidden when null or empty, so a reused view never shows stale text
		// from an earlier bind.
		if(TextUtils.isEmpty(strNullDataTv2)){
			iNullDataTv2.setVisibility(View.GONE);
		}else{
			iNullDataTv2.setVisibility(View.VISIBLE);
			iNullDataTv2.setText(strNullDataTv2);
		}
	}

}
