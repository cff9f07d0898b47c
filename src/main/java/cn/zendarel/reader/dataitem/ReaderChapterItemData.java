/*
 * Renders one chapter row of a chapter list. When the row is tapped, it returns that chapter to
 * the caller of the hosting Activity as its result and closes that Activity.
 */
package cn.zendarel.reader.dataitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.reader.R;
import cn.zendarel.reader.datamodule.ChapterInfo;

import elmero.uiframe.item.AbstractListItemData;

public class ReaderChapterItemData extends AbstractListItemData {
	private Context context;
	protected ChapterInfo mChapterInfo;
	
	public ReaderChapterItemData(Context context, ChapterInfo info) {
		this.context = context;
		mChapterInfo = info;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.reader_bookchapter, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		TextView chapterText = (TextView)view.findViewById(R.id.bookdetailchaptername);
		ImageView flagImage = (ImageView)view.findViewById(R.id.curchapterflag);
		// The current-chapter marker is hidden first and shown below only when isCurrent is set,
		// so a view passed in again never keeps the marker from an earlier chapter.
		flagImage.setVisibility(View.INVISIBLE);
		
		// Type 0 gets the free suffix, so a chapter named Chapter 3 with type 0 shows as Chapter 3
		// followed by the suffix. Any other type shows the bare name.
		String desString = mChapterInfo.chaptername + (mChapterInfo.type == 0?"（免费）":"");
		chapterText.setText(desString);
		if (mChapterInfo.isCurrent) {
			flagImage.setVisibility(View.VISIBLE);
		}
		
		view.findViewById(R.id.chapterview).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The extras carry the chapter's id, name, order and offset under the keys below.
				// The context must be an Activity, since it is cast to set RESULT_OK and then
				// finish.
				Intent intent = new Intent();
				intent.putExtra("chapterid", mChapterInfo.chapterid);
				intent.putExtra("chaptername", mChapterInfo.chaptername);
				intent.putExtra("chapterorder", mChapterInfo.chapterOrder);
				intent.putExtra("offset", mChapterInfo.offset);
				
				((Activity)context).setResult(Activity.RESULT_OK, intent);
				((Activity)context).finish();
			}});
		
	}
}
