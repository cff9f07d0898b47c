/*
 * Base list item for a bookmark or chapter row. It inflates the user bookmark layout, caches its
 * text and image views in protected fields for subclasses, and sends taps on the read area to
 * onClick. The two constructors fill different state: one takes a book and a bookmark and prepares
 * a one-entry menu, while the other takes a ReadChapter and leaves mBook, mBookMark and mMenuNames
 * null. onClick and onItemClick are empty here, so subclasses supply the behaviour by overriding
 * them.
 */
package cn.zendarel.book.itemdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.book.datamodule.BookInfo;
import cn.zendarel.book.datamodule.BookMarkData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.reader.datamodule.ReadChapter;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;

public class BaseBookMarkItemData extends AbstractListItemData implements View.OnClickListener,View.OnLongClickListener {
	protected BookInfo mBook;
	protected BookMarkData mBookMark;
	protected IViewDrawableLoader mBitmapLoader;
	protected TextView mChapterName;
	protected TextView mBookName,mAutorname;
	protected TextView mIntro;
	protected ImageView mLogo;
	protected String mLongClickId;
	protected String[] mMenuNames;
	protected View mReadview;
	protected ReadChapter mChapter;
	private TokenInfo mTokenInfo;
	private Context mContext;
	
	public BaseBookMarkItemData(
			Context context,
			IViewDrawableLoader bitmapLoader, 
			BookInfo book,
			BookMarkData bookMark) {
		mBitmapLoader = bitmapLoader;
		mBook = book;
		mBookMark = bookMark;
		mContext = context;
		// A single menu entry, the delete label, is prepared only for bookmark rows.
		mMenuNames = new String[]{"删除"};
	}

	public BaseBookMarkItemData(Context context, IViewDrawableLoader bitmapLoader,ReadChapter chapter) {
		mBitmapLoader = bitmapLoader;
		mContext = context;
		mChapter = chapter;
		
	}

	@Override
	public void onClick(View v) {
	}
	
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// The layout is inflated with a null parent, so the root's XML layout params are not
		// resolved against the list.
		View view = LayoutInflater.from(mContext).inflate(R.layout.usermark_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// These references are overwritten on every bind, so after views are recycled they point
		// at whichever row was bound last.
		mChapterName = (TextView) view.findViewById(R.id.chaptername);
		mBookName = (TextView) view.findViewById(R.id.bookname);
		mAutorname = (TextView) view.findViewById(R.id.autorname);
		mIntro = (TextView) view.findViewById(R.id.intro);
		mLogo = (ImageView) view.findViewById(R.id.bookimg);
		mReadview = view.findViewById(R.id.read);
		mReadview.setOnClickListener(this);
		// The row position is stored as the content bar's tag. onLongClick casts a tag back to
		// Integer, so it expects a view that carries such a tag.
		final View rootView = view.findViewById(R.id.contentbar);
		rootView.setTag(position);
	
	}

	@Override
	public boolean onLongClick(View v) {
		int mClickPosition = (Integer)v.getTag();
		// Always returns true, which consumes the long press.
		return true;
	}
	
}
