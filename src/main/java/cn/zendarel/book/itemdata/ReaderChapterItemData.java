/*
 * Builds one chapter row for the reader's chapter list. The row marks the current chapter, colours
 * the name by whether the chapter is already in the music list, and shows a free label. The click
 * depends on the value set through setType: 1 posts the ChapterInfo on the EventBus, and any other
 * value starts playback through PlayUtils with the book id, volume name and logo URL.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.music.datamodule.MusicOrderFunction;
import cn.zendarel.reader.datamodule.ChapterInfo;

import elmero.eventbus.EventBus;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;

public class ReaderChapterItemData extends AbstractListItemData {

	protected ChapterInfo mChapterInfo;
	private boolean mFreeBook;
	/**
	 * Must be an Activity, because updateView casts it when asking MusicOrderFunction about the
	 * music list.
	 */
	private Context mContext;
	private String mContentid;
	private String mVolumnname;
	private String mLogoUrl;
	/**
	 * Selects the click behaviour and is separate from the chapter's own type; it defaults to 0,
	 * which means play.
	 */
	private int type = 0;

	public ReaderChapterItemData(Context context, ChapterInfo chapterInfo, String contentid, boolean isFreeBook,String volumname,String logoURl) {
		mContext = context;
		mChapterInfo = chapterInfo;
		mContentid = contentid;
		mFreeBook = isFreeBook;
		mVolumnname = volumname;
		mLogoUrl = logoURl;
	}
	
	public void setType(int type){
		this.type = type;
	}

	@Override
	public View getView(int pos, ViewGroup parent) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.reader_bookchapter, null);
		updateView(view, pos, parent);
		return view;
	}

	@Override
	public void updateView(View view, int pos, ViewGroup parent) {
		TextView tvChapter = (TextView) view.findViewById(R.id.bookdetailchaptername);
		ImageView ivFlag = (ImageView) view.findViewById(R.id.curchapterflag);
		// Hidden first so a reused row shows the current-chapter flag only when this chapter's
		// isCurrent is set.
		ivFlag.setVisibility(View.GONE);
		tvChapter.setText(mChapterInfo.chaptername);
		if(mChapterInfo.isCurrent){
			ivFlag.setVisibility(View.VISIBLE);
		}

		final TextView tvFree = (TextView) view.findViewById(R.id.free_text);
		tvFree.setVisibility(View.VISIBLE);
	
		// Chapters found in the music list for this book id and order URL get the playing colour.
		// All others get the normal colour, which also resets a reused row.
		if(MusicOrderFunction.getInstatnce((Activity) mContext).isExistMusicList(mContentid, mChapterInfo.orderurl,mContext)){
			tvChapter.setTextColor(mContext.getResources().getColor(R.color.music_playing));
		}else{
			tvChapter.setTextColor(mContext.getResources().getColor(R.color.read_book_normal_tv_color));
		}
		if (mChapterInfo.type == 0 || mFreeBook) {
			tvFree.setVisibility(View.VISIBLE);
		} else
			// 用INVISIBLE保持布局位置不变
			tvFree.setVisibility(View.INVISIBLE);

		view.findViewById(R.id.chapterview).setOnTouchListener(new AccidentProofClick());
		view.findViewById(R.id.chapterview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type==1){
					EventBus.postEvent(mChapterInfo);
				}else{
				Item item = new Item();
				item.orderurl = mChapterInfo.orderurl;
				item.contentid = mContentid;
				item.type = 5;
				// The request carries the volume name rather than the chapter name, together with
				// the logo URL.
				item.name = mVolumnname;
				item.iconurl = mLogoUrl;
				PlayUtils.doPlayAction(mContext, null, item, getUniComponentInfo());
				}
			}
		});

	}
}
