/*
 * Binds one book row from an Item: cover, name, author or anchor, slogan, and a finish-status
 * label. The row and the read button both send clicks to this object's onClick, which picks
 * between playing and opening the detail page by view id.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;

public class BookItemData extends AbstractListItemData implements View.OnClickListener {

	private Activity mCallerActivity;
	private Item mBookInfo;
	private ViewDrawableLoader mBitmapLoader;
	protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();

	public BookItemData(Activity activity, Item bookInfo, ViewDrawableLoader viewDrawableLoader) {
		mCallerActivity = activity;
		mBookInfo = bookInfo;
		mBitmapLoader = viewDrawableLoader;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View view = inflater.inflate(R.layout.book_list_item_single, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		convertView.setOnTouchListener(mAccidentProofClick);
		ImageView cover = (ImageView) convertView.findViewById(R.id.logo);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView autor = (TextView) convertView.findViewById(R.id.autor_tv);
		TextView desc = (TextView) convertView.findViewById(R.id.desc);
		TextView finish_status_text = (TextView) convertView.findViewById(R.id.finish_status_text);
		TextView read = (TextView) convertView.findViewById(R.id.read);
		read.setOnClickListener(this);
		// The read button gets a listener but is set GONE on every bind.
		read.setVisibility(View.GONE);
		convertView.setOnClickListener(this);
		Utils.displayNetworkImage(cover, mBitmapLoader, R.drawable.mix3icon_default, mBookInfo.iconurl, null);
		name.setVisibility(View.VISIBLE);
		name.setText(mBookInfo.name);
		autor.setVisibility(View.VISIBLE);
		// Type 12 is audio: it gets the listen icon and an anchor line. Other books show the
		// author without a prefix. An empty value uses INVISIBLE, so the line keeps its space in
		// the layout.
		if (mBookInfo.type == 12) {
			// 有声阅读
			Drawable img = mCallerActivity.getResources().getDrawable(R.drawable.ic_reading_listen);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			name.setCompoundDrawables(null, null, img, null);
			if (TextUtils.isEmpty(mBookInfo.anchor)) {
				autor.setText("");
				autor.setVisibility(View.INVISIBLE);
			} else {
				autor.setText("主播：" + mBookInfo.anchor);
			}
		} else {
			// Clearing the icon matters because a reused view may still carry the audio icon.
			name.setCompoundDrawables(null, null, null, null);
			if (TextUtils.isEmpty(mBookInfo.author)) {
				autor.setText("");
				autor.setVisibility(View.INVISIBLE);
			} else {
				autor.setText(mBookInfo.author);
			}
		}
		desc.setVisibility(View.VISIBLE);
		desc.setText(mBookInfo.slogan);
		// Text and colour are reset on every bind, so a reused view does not keep a finished
		// book's label. Finished books then switch to the finished text and colour, while the
		// label stays GONE either way.
		finish_status_text.setText("连载");
		finish_status_text.setVisibility(View.GONE);
		finish_status_text.setTextColor(mCallerActivity.getResources().getColor(R.color.book_status_unfinished));
		if (mBookInfo.isfinished) {
			finish_status_text.setText("完本");
			finish_status_text.setTextColor(mCallerActivity.getResources().getColor(R.color.book_status_finished));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the read button plays directly; any other view, such as the whole row, opens the
		// detail page.
		if (v.getId() == R.id.read) {
			PlayUtils.doPlayAction(mCallerActivity, null, mBookInfo, getUniComponentInfo());
		} else {
			PlayUtils.gotoDetail(mCallerActivity, null, mBookInfo, getUniComponentInfo());
			return;
		}
	}

}
