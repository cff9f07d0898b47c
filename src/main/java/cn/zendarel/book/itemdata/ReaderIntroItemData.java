/*
 * Produces the book introduction row as a TextView built in code rather than inflated, with 15dp
 * padding, 16dp text, 1.5 line spacing and a white background.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import elmero.uiframe.item.AbstractListItemData;
import elmero.util.UIUtil;

public class ReaderIntroItemData extends AbstractListItemData {

	protected Activity mCallerActivity;
	public String mIntro;

	public ReaderIntroItemData(Activity callerActivity, String intro) {
		this.mCallerActivity = callerActivity;
		this.mIntro = intro;
	}

	/**
	 * A recycled view passed here keeps the text it was created with.
	 */
	@Override
	public void updateView(View view, int pos, ViewGroup parent) {
		// 内容在getView中设置
	}

	@Override
	public View getView(int pos, ViewGroup parent) {
		TextView view = new TextView(mCallerActivity);
		int dp15 = UIUtil.dip2px(mCallerActivity, 15);
		view.setPadding(dp15, dp15, dp15, dp15);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		view.setTextColor(0xff333333);
		// With an empty or null intro the row stays a blank padded box. Otherwise the text starts
		// with a heading line followed by the intro.
		if(!TextUtils.isEmpty(mIntro)){
			view.setText("简介\n" + mIntro);
		}
		view.setLineSpacing(0, 1.5f);
		view.setBackgroundColor(Color.WHITE);
		return view;
	}
}
