/*
 * Builds one list row for a book chapter: getView inflates the row and passes it to updateView,
 * which fills in the chapter name, shows a free label and sets a click that starts playback of the
 * chapter through PlayUtils.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.reader.datamodule.ChapterInfo;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;

public class ChapterItemData extends AbstractListItemData {
	Activity mCallerActivity;
	ChapterInfo chapterInfo;
	/**
	 * This is the book-level id. The click copies it into Item.contentid because nothing from
	 * ChapterInfo is used for that field.
	 */
	private String mContentid;
	private boolean mFreeBook;
	
	protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();
	
	
	public ChapterItemData(Activity context, ChapterInfo chapterInfo,String contentid,boolean isFreeBook) {
		this.chapterInfo = chapterInfo;
		mCallerActivity = context;
		mContentid = contentid;
		mFreeBook = isFreeBook;
	}

	@Override
	public View getView(int pos, ViewGroup parent) {
		View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.book_chapter_item, parent, false);
		updateView(view, pos, parent);
		return view;
	}

	@Override
	public void updateView(View view, int pos, ViewGroup parent) {
		TextView tv = (TextView) view.findViewById(R.id.chapter_text);
		tv.setText(chapterInfo.chaptername);
		TextView free = (TextView) view.findViewById(R.id.free_text);
		// The label is reset to GONE first so a reused row does not keep the label from an earlier
		// chapter. It is shown again when the chapter's type is 0 or the whole book is free, so a
		// paid chapter in a free book still shows it.
		free.setVisibility(View.GONE);
		if (chapterInfo.type == 0 || mFreeBook) {
			free.setVisibility(View.VISIBLE);
		}
		
		view.setOnTouchListener(mAccidentProofClick);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new play request is built on each click from the chapter's order URL and name
				// plus the book id. It is tagged type 5 and passed along with this item's
				// component info.
				Item item = new Item();
				item.orderurl = chapterInfo.orderurl;
				item.contentid = mContentid;
				item.type = 5;
				item.name = chapterInfo.chaptername;
				PlayUtils.doPlayAction(mCallerActivity, null, item, getUniComponentInfo());
			}
		});
	}
}
