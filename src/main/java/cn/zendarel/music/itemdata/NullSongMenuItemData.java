/*
 * Builds the placeholder row shown when the song sheet list is empty, with a hint text and a
 * button whose click is passed on to a listener set from outside. setNullText and setButtonText
 * store non-empty strings and ask a hosting ListBrowserActivity to redraw this item. updateView
 * then applies whatever text was stored.
 */
package cn.zendarel.music.itemdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;

public class NullSongMenuItemData extends AbstractListItemData implements
		View.OnClickListener {

	private Context mContext;
	private  String mNullText;
	private  String mButtonText;
	private View.OnClickListener mOnClickListener;
	public NullSongMenuItemData(Context context) {
		mContext = context;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}
	
	@Override
	public View getView(int index, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.null_songmenu_item, parent, false);
		updateView(convertView, index, parent);
		return convertView;
	}
	/**
	 * 设置空数据情况下的文字提示
	 * @param nullText
	 */
	public void setNullText(String nullText){
		// Null or empty text is ignored, so the previous hint stays and no redraw is requested.
		if(!TextUtils.isEmpty(nullText)){
			this.mNullText = nullText;
			// With any other context, the text is only stored and shows on the next bind.
			if(mContext instanceof ListBrowserActivity){
				((ListBrowserActivity) mContext).notifyDataChanged(
						NullSongMenuItemData.this);
			}
		}
	}
	
	/**
	 * 设置当前按钮文字显示
	 * @param buttonText
	 */
	public void setButtonText(String buttonText){
		if(!TextUtils.isEmpty(buttonText)){
			this.mButtonText = buttonText;
			if(mContext instanceof ListBrowserActivity){
				((ListBrowserActivity) mContext).notifyDataChanged(
						NullSongMenuItemData.this);
			}
		}
	}

	@Override
	public void updateView(View convertView, int index, ViewGroup parent) {
		TextView tv_createlist = (TextView) convertView
				.findViewById(R.id.createsonglist);
		TextView tv_null_text = (TextView) convertView
				.findViewById(R.id.null_data_tv);
		// Until text is set, the layout's own strings are shown.
		if(!TextUtils.isEmpty(mNullText)){
			tv_null_text.setText(mNullText);
		}
		if(!TextUtils.isEmpty(mButtonText)){
			tv_createlist.setText(mButtonText);
		}
		tv_createlist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the button id is handled, and a click is dropped when no listener was set.
		case R.id.createsonglist:
			if (mOnClickListener != null) {
				mOnClickListener.onClick(v);
			}
			break;
		}

	}

}
