/*
 * Paginates reader text into drawable pages. It keeps the loaded text of up to three chapters in
 * one string and maps spans of that string to page and chapter orders through PageIndex records.
 * For the span between m_mbBufBegin and m_mbBufEnd it builds a Container of title, text-line,
 * blank-line and image components. setText starts a fresh buffer, and appendText and insertText
 * grow it at the end or the front, with the chapter-aware variants dropping a chapter once three
 * are held; nextPage and prePage move the window through pageDown or pageUp, which read one
 * paragraph at a time until the visible height is used. Touch handling tracks link taps and text
 * selection with handles, a magnifier and a menu whose actions copy the text or store it as a
 * Label through BookChapterDB. setWidth must run before setHeight, because setHeight recomputes
 * the per-page character limit from both visible sizes.
 */
package reader.framework.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.zendarel.reader.R;
import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datamodule.ISerializable;
import cn.zendarel.reader.datamodule.Label;
import cn.zendarel.reader.datamodule.ListLink;
import cn.zendarel.reader.provider.BookChapterDB;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

import elmero.imageloader.BitmapLoader;
import elmero.util.AspLog;
import elmero.util.UIUtil;
import elmero.util.Utils;

import reader.framework.compoment.Compoment;
import reader.framework.compoment.Container;
import reader.framework.compoment.ImageCompoment;
import reader.framework.compoment.LineLabel;
import reader.framework.compoment.TextLineLabel;
import reader.framework.compoment.TitleLabel;
import reader.framework.layout.AbsoluteLayout;
import reader.framework.layout.VerticalLayout;
import reader.framework.view.ZoomView;

public class BookPageFactory1 implements BitmapLoader.BitmapEventListener {

	// 画实体
	protected Container mContentContainer;
	/**
	 * Whole loaded text; every PageIndex start and the m_mbBuf* positions are character offsets
	 * into it, so any edit at its front must shift all of them by the same amount.
	 */
	protected String mText = "";
	// 当前页的起始点
	public int m_mbBufLen = 0;
	/**
	 * Inclusive start of the shown page in mText; pageUp moves it back paragraph by paragraph, and
	 * m_mbBufLen above mirrors mText.length() after every edit.
	 */
	public int m_mbBufBegin = 0;
	/**
	 * Exclusive end of the shown page; pageDown advances it as paragraphs are laid out, and
	 * nextPage copies it into m_mbBufBegin so the next page starts exactly where this one stopped.
	 */
	public int m_mbBufEnd = 0;
	// 当前背景图片
	protected Bitmap m_book_bg = null;
	private int mWidth, mHeight;
	/**
	 * Rough character capacity of a whole page (characters per row times rows), set in
	 * setTextSize; readParagraphForward and readParagraphBack use it as the longest slice they
	 * return, so text without line breaks is cut into page-sized pieces.
	 */
	private int mCharsPerLine;

	protected Paint mPaint;
	/**
	 * Page size minus side padding, top padding and bottom bar, recomputed in setWidth and
	 * setHeight.
	 */
	protected float mVisibleWidth, mVisibleHeight;
	/**
	 * The line gap is added to the font size when rows per page are counted, and blank lines for a
	 * lone newline are built with it.
	 */
	public int m_betweenLinesSize = 0;
	public int m_betweenParagraphSize = 30;
	public int m_fontSize = 24;
	protected int m_textColor = Color.BLACK;
	protected int m_backColor = Color.WHITE;

	private int mContentType;

	/**
	 * Compared with mContentType in getProgressText: this value selects the chapter progress
	 * prefix, any other value the whole-book prefix.
	 */
	public static int sBookType = 0;

	public static int sFileType = 1;

	protected Container mPageContainer;

	private int mPaddingSide = 15;

	private int mPaddingTop = 25;

	/**
	 * Set by nextPage and prePage when a turn is refused at either end, and recomputed from the
	 * buffer positions by isLastPage and isFirstPage.
	 */
	protected boolean m_islastPage, m_isfirstPage;

	/**
	 * Lock held by the append and insert methods and by page turns, so the buffer is not reshaped
	 * while a page is being laid out from it.
	 */
	public Object synobject = new Object();

	protected String mKeyWord;

	/**
	 * Search hits reuse Chapter records: chaptername holds the snippet and start its offset in
	 * mText.
	 */
	protected Vector<Chapter> mSearchResults;

	protected boolean mIsStopSearch;

	/**
	 * Height left for content after any chapter title, set at the start of each pageDown; image
	 * heights are capped to it.
	 */
	protected float mMaxHeight;

	protected int mFontGap = 3;

	/**
	 * Selection start as {child index in mContentContainer, character index in that LineLabel}; -1
	 * in both slots means no selection.
	 */
	private int[] mSelectStart = new int[2];

	/**
	 * Selection end in the same {child index, character index} form as mSelectStart.
	 */
	private int[] mSelectEnd = new int[2];

	private boolean mSelectTextMode = false;

	private Bitmap mImage;

	protected Context mContext;

	/**
	 * Drag handles drawn above the content by createPageContainer and hit-tested on ACTION_DOWN in
	 * doTouchEvent.
	 */
	private ImageCompoment mBeginHandle, mEndHandle;

	/**
	 * True while the begin handle is being dragged, false for the end handle; also chooses which
	 * handle the menu is placed at on release.
	 */
	private boolean mIsBeginHandleActive;

	private StringBuffer mSelectedTextBuffer;

	private Bitmap mBeginHandleBitmap, mEndHandleBitmap;

	/**
	 * Size of the begin-handle bitmap, used to center both handles on a character and to lift the
	 * begin handle above its line.
	 */
	private float mHandleWidth, mHandleHeight;

	/**
	 * Bottom bar height, excluded from the visible height and used as the container's bottom
	 * padding.
	 */
	protected float mBarHeight;

	private ZoomView mZoomView;

	/**
	 * Search snippet record. It serializes as name, an empty string, playOrder, a zero int, two
	 * false booleans, then start and end, and byteToInstance and reset have empty bodies.
	 */
	public final class Chapter extends ISerializable {
		public String chaptername;
		public int playOrder;
		public int start;
		public int end;

		@Override
		public final byte[] toBytes() {
			// Fields are written in a fixed order that a reader must consume in the same order; an
			// IOException is swallowed and the bytes written before it are still returned.
			try {
				m_baos = new ByteArrayOutputStream();
				m_dos = new DataOutputStream(m_baos);
				m_dos.writeUTF(chaptername == null ? "" : chaptername);
				m_dos.writeUTF("");
				m_dos.writeInt(playOrder);
				m_dos.writeInt(0);
				m_dos.writeBoolean(false);
				m_dos.writeBoolean(false);
				m_dos.writeInt(start);
				m_dos.writeInt(end);
			} catch (IOException e) {
			}
			return m_baos.toByteArray();
		}

		@Override
		public final void byteToInstance(byte[] data) throws IOException {
		}

		@Override
		public final void reset() {
		}
	}
	
	public boolean mIsLinkClick;
	
	/**
	 * Link found under the finger on ACTION_DOWN; it is opened on ACTION_UP unless a horizontal
	 * move of 3 dip or more clears it first.
	 */
	private ListLink mTouchLink;
	
	/**
	 * X of the last touch-down, the reference for that horizontal drift check.
	 */
	private float mTouchDownX;

	private String mChapterName;

	/**
	 * Maps one loaded page to its span [mStart, mStart + mLength) of mText. Records are appended
	 * in arrival order even when their text was prepended, so every lookup scans the whole vector.
	 */
	public class PageIndex {
		private int mStart;

		private int mLength;

		public int mPageOrder;

		public int mChapterOrder;
	}

	private Vector<PageIndex> mPageIndexes;

	private HashMap<Integer, Vector<PageIndex>> mPageIndexesByChapter;

	/**
	 * False until setComplete(true); getProgressText shows a placeholder percent while it is
	 * false.
	 */
	private boolean mIsComplete;

	/**
	 * Cleared on every page turn and in setText.
	 */
	private HashMap<Integer, ListLink> mLinkCache;

	/**
	 * User labels stored for the current chapter, reloaded in setText; setLabel offers each
	 * laid-out line to each of them.
	 */
	protected Vector<Label> mLabels;

	public  void setWidth(int w) {
		mWidth = w;
		// Side padding is removed on both sides; the shift by one doubles it.
		mVisibleWidth = mWidth - (mPaddingSide << 1);
	}

	public  void setHeight(int h) {
		mHeight = h;
		// The character capacity depends on this height, so setTextSize is re-run to recompute it.
		mVisibleHeight = mHeight - mPaddingTop - mBarHeight;
		setTextSize(m_fontSize);
	}

	public  void setContentType(int type) {
		mContentType = type;
	}

	public  void setChapterName(String name) {
		mChapterName = name == null ? "" : name;
	}

	public  void setImg(Bitmap image) {
		mImage = image;
	}

	/**
	 * The background bitmap is recycled and dropped, so containers built afterwards fall back to
	 * the plain color.
	 */
	public  void setBackColor(int backColor) {
		if (m_book_bg != null && !m_book_bg.isRecycled()) {
			m_book_bg.recycle();
			m_book_bg = null;
		}

		m_book_bg = null;
		m_backColor = backColor;

	}

	public  void setTextColor(int color) {

		m_textColor = color;
		mPaint.setColor(color);
	}

	public  void setTextSize(int size) {

		m_fontSize = size;
		mPaint.setTextSize(m_fontSize);
		// Columns times rows, both as floats and truncated only at the end; e.g. width 600, height
		// 900, font 24, gap 0 gives 25 * 37.5 = 937 characters.
		mCharsPerLine = (int) (mVisibleWidth / (m_fontSize) * (mVisibleHeight / (m_fontSize + m_betweenLinesSize)));

	}
	
	/**
	 * Reapplies m_fontSize to the paint without recomputing the character capacity.
	 */
	public void setTextSize(){
		mPaint.setTextSize(m_fontSize);
	}

	public void setText(int pageOrder, String text) {
		if (text != null) {
			try {
				AspLog.v("BookPageFactory1", "invoke settext");
				// Resets the page window to the top and clears all index maps, then records the
				// text as a single PageIndex covering all of it; its chapter order stays 0.
				mIsComplete = false;
				mText = text;
				m_mbBufBegin = 0;
				m_mbBufEnd = 0;
				m_mbBufLen = mText.length();

				// Releases components of the previous page before its text is replaced.
				release();
				mPageIndexes.clear();
				mPageIndexesByChapter.clear();
				mLinkCache.clear();

				PageIndex pageIndex = new PageIndex();
				pageIndex.mStart = m_mbBufBegin;
				pageIndex.mLength = m_mbBufLen;
				pageIndex.mPageOrder = pageOrder;
				addPageInformation(pageIndex);
			} catch (Exception e) {
				AspLog.e("BookPageFactory1", e.toString());
			}

			// mContext must be a ReadActivity here and elsewhere, or the casts throw
			// ClassCastException.
			BookChapterDB dbInstance = BookChapterDB.getInstance(mContext);
			mLabels = dbInstance.queryUserLabel(
					((ReadActivity) mContext).getCurChapterInfo().mContentId,
					((ReadActivity) mContext).getCurChapterInfo().mChapterId);
		}
	}

	protected  void release() {
		if (mContentContainer != null) {
			mContentContainer.release();
		}
	}

	private Vector<ListLink> mLinks;

	public  void addLink(Vector<ListLink> links) {

		if (links != null) {
			// Links are appended without a duplicate check; findLinkAt returns the first match in
			// insertion order.
			mLinks.addAll(links);
		}
	}

	public  void clearLink() {
		mLinks.clear();
	}

	/**
	 * Returns the first link whose half-open range [startindex, endindex) holds textIndex, or
	 * null; the ranges are compared directly with mText offsets.
	 */
	private ListLink findLinkAt(final int textIndex) {
		Vector<ListLink> links = mLinks;
		for (ListLink listLink : links) {
			final int startindex = listLink.startindex;
			final int endindex = listLink.endindex;
			if (textIndex >= startindex && textIndex < endindex) {
				return listLink;
			}
		}

		return null;
	}

	public boolean isSelectTextMode() {
		return mSelectTextMode;
	}

	public void setIsSelectTextMode(boolean mode) {
		mSelectTextMode = mode;
	}

	public boolean getComplete() {
		return mIsComplete;
	}

	public void addPageInformation(PageIndex pageIndex) {

		mPageIndexes.add(pageIndex);
	}

	/**
	 * Matches page order only, ignoring chapter order; used by the appendText variant without a
	 * chapter.
	 */
	private boolean hasPageOrder(int startOrder) {

		for (PageIndex pageIndex : mPageIndexes) {
			if (pageIndex.mPageOrder == startOrder) {
				return true;
			}
		}

		return false;
	}

	private boolean hasPageIndex(int chapterOrder, int pageOrder) {

		for (PageIndex pageIndex : mPageIndexes) {
			if (pageIndex.mChapterOrder == chapterOrder
					&& pageIndex.mPageOrder == pageOrder)
				return true;
		}

		return false;
	}

	public int getPageCount() {

		return mPageIndexes.size();
	}

	public int getPageCount(int chapterOrder) {

		int count = 0;
		int size = mPageIndexes.size();

		for (int i = 0; i < size; i++) {
			PageIndex pageIndex = mPageIndexes.get(i);
			if (pageIndex.mChapterOrder == chapterOrder)
				count++;
		}

		return count;
	}

	/**
	 * Finds the record whose span contains m_mbBufBegin and returns its page order; 0 when none
	 * matches, e.g. on an empty buffer, which pageDown treats like the first page of a chapter.
	 */
	public int getCurrentPageOrder() {

		int size = mPageIndexes.size();

		for (int i = 0; i < size; i++) {
			PageIndex pageIndex = mPageIndexes.get(i);
			if (m_mbBufBegin >= pageIndex.mStart
					&& m_mbBufBegin < (pageIndex.mStart + pageIndex.mLength))
				return pageIndex.mPageOrder;
		}

		return 0;
	}

	public int getCurrentChapterOrder() {

		int size = mPageIndexes.size();

		for (int i = 0; i < size; i++) {
			PageIndex pageIndex = mPageIndexes.get(i);
			if (m_mbBufBegin >= pageIndex.mStart
					&& m_mbBufBegin < (pageIndex.mStart + pageIndex.mLength))
				return pageIndex.mChapterOrder;
		}

		return 0;
	}

	/**
	 * Appends at the end and records a new page only when no record has that page order yet; a
	 * repeated order still appends the text but adds no record.
	 */
	public void appendText(int pageOrder, String text) {
		synchronized (synobject) {
			AspLog.v("BookPageFactory1", "invoke appendtext");
			if (mText != null) {
				int start = mText.length();
				mText += text;
				m_mbBufLen = mText.length();
				if (!hasPageOrder(pageOrder)) {
					PageIndex pageIndex = new PageIndex();
					pageIndex.mPageOrder = pageOrder;
					pageIndex.mStart = start;
					pageIndex.mLength = text.length();
					addPageInformation(pageIndex);
				}
			}

		}
	}

	public void appendText(int chapterOrder, int pageOrder, String text) {

		synchronized (synobject) {

			// With three chapters cached, the chapter of the page that starts first in the text is
			// dropped from the front of the text before appending.
			if (isFullCache()) {
				// Worked example: chapters 4, 5 and 6 loaded at 1000 characters each and chapter 7
				// appended; the earliest-starting page is in chapter 4, so removeLength is 1000
				// and the first 1000 characters are cut.
				int size = mPageIndexes.size();
				int removeLength = 0;
				PageIndex firstPage = mPageIndexes.get(0);
				for (PageIndex p : mPageIndexes)
					if (p.mStart < firstPage.mStart)
						firstPage = p;
				int removeChapterOrder = firstPage.mChapterOrder;
				Vector<PageIndex> removlePageIndex = new Vector<PageIndex>();

				for (int i = 0; i < size; i++) {
					PageIndex pageIndex = mPageIndexes.get(i);
					if (pageIndex.mChapterOrder == removeChapterOrder) {
						removeLength += pageIndex.mLength;
						removlePageIndex.add(pageIndex);
					}
				}
				for (PageIndex pageIndex : removlePageIndex)
					mPageIndexes.remove(pageIndex);
				// Remaining records and the page window move left by the cut length so they still
				// point at the same characters.
				for (PageIndex pageIndex : mPageIndexes)
					pageIndex.mStart -= removeLength;
				m_mbBufBegin -= removeLength;
				m_mbBufEnd -= removeLength;

				mText = new String(mText.substring(removeLength));
				System.gc();
			}

			// Start is taken after any cut, so the new record points into the shortened text.
			int start = mText.length();

			mText += text;
			m_mbBufLen = mText.length();

			// A page already present for this chapter and order gets no second record, though its
			// text is still appended.
			if (!hasPageIndex(chapterOrder, pageOrder)) {
				PageIndex pageIndex = new PageIndex();
				pageIndex.mPageOrder = pageOrder;
				pageIndex.mStart = start;
				pageIndex.mLength = text.length();
				pageIndex.mChapterOrder = chapterOrder;
				addPageInformation(pageIndex);

				System.gc();
			}
		}
	}

	/**
	 * Counts distinct chapter orders among the records; true only at exactly three.
	 */
	public boolean isFullCache() {

		int size = mPageIndexes.size();
		Vector<Integer> chapterOrder = new Vector<Integer>();

		for (int i = 0; i < size; i++) {
			PageIndex pageIndex = mPageIndexes.get(i);
			if (chapterOrder.indexOf(pageIndex.mChapterOrder) == -1)
				chapterOrder.add(Integer.valueOf(pageIndex.mChapterOrder));
		}

		if (chapterOrder.size() == 3)
			return true;

		else
			return false;
	}

	public void insertText(int chapterOrder, int pageOrder, String text) {
		synchronized (synobject) {
			// Prepending to a full cache drops the chapter of the page that starts last in the
			// text, whose text is cut from the end.
			if (isFullCache()) {
				int size = mPageIndexes.size();
				PageIndex lastPage = mPageIndexes.get(0);
				for (PageIndex p : mPageIndexes)
					if (p.mStart > lastPage.mStart)
						lastPage = p;
				int removeChapterOrder = lastPage.mChapterOrder;
				int removeLength = 0;
				Vector<PageIndex> removePageIndex = new Vector<PageIndex>();

				for (int i = 0; i < size; i++) {
					PageIndex pageIndex = mPageIndexes.get(i);
					if (pageIndex.mChapterOrder == removeChapterOrder) {
						removeLength += pageIndex.mLength;
						removePageIndex.add(pageIndex);
					}
				}
				for (PageIndex pageIndex : removePageIndex)
					mPageIndexes.remove(pageIndex);

				// The dropped chapter's total length is cut from the end of mText; the window and
				// other records need no shift because only text after them is removed.
				mText = new String(mText.substring(0, mText.length()
						- removeLength));
				System.gc();
			}

			int insertlength = text.length();
			mText = text + mText;
			m_mbBufLen = mText.length();

			// The window shifts by the inserted length so the same characters stay on screen.
			m_mbBufBegin += insertlength;
			m_mbBufEnd += insertlength;

			int size = mPageIndexes.size();
			for (int i = 0; i < size; i++) {
				PageIndex pageIndex = mPageIndexes.get(i);

				// Only records ordered after the new page move right; e.g. inserting chapter 2
				// page 0 of 800 characters before chapter 3 shifts every chapter 3 record by 800,
				// and the new record takes offset 0.
				if (chapterOrder < pageIndex.mChapterOrder
						|| (chapterOrder == pageIndex.mChapterOrder && pageOrder < pageIndex.mPageOrder))
					pageIndex.mStart += insertlength;
			}

			PageIndex pageIndex = new PageIndex();
			pageIndex.mStart = 0;
			pageIndex.mPageOrder = pageOrder;
			pageIndex.mLength = insertlength;
			pageIndex.mChapterOrder = chapterOrder;
			addPageInformation(pageIndex);

			System.gc();
		}
	}

	/**
	 * Prepends by page order alone: records with a higher order move right by the inserted length,
	 * lower orders move left, equal orders stay, and the new record starts at 0 with chapter order
	 * 0.
	 */
	public void insertText(int pageOrder, String text) {
		synchronized (synobject) {
			int insertlength = text.length();
			if (mText != null) {
				mText = text + mText;
				m_mbBufLen = mText.length();

				m_mbBufBegin += insertlength;
				m_mbBufEnd += insertlength;

				int size = mPageIndexes.size();
				for (int i = 0; i < size; i++) {
					PageIndex pageIndex = mPageIndexes.get(i);

					if (pageOrder < pageIndex.mPageOrder) {
						pageIndex.mStart += text.length();
					} else if (pageOrder > pageIndex.mPageOrder) {
						pageIndex.mStart -= text.length();
					}
				}

				PageIndex pageIndex = new PageIndex();
				pageIndex.mStart = 0;
				pageIndex.mPageOrder = pageOrder;
				pageIndex.mLength = text.length();

				addPageInformation(pageIndex);
			}
		}
	}

	
	public  void caculatePage() {

	}

	/**
	 * Returns the slice ending at nFromPos that starts after the previous newline, capped at
	 * mCharsPerLine characters, for pageUp to lay out bottom-up. If nFromPos falls inside an <img
	 * tag, reading starts from the tag instead, and m_mbBufBegin is set whenever an earlier tag
	 * exists. A slice that would start inside a tag is widened back to the tag's start so image
	 * markup is not split.
	 */
	protected String readParagraphBack(int nFromPos) {
		if(!TextUtils.isEmpty(mText)){
			int nImgStart = mText.lastIndexOf("<img ", nFromPos-1);
			if (nImgStart != -1) {
				int nImgH = mText.indexOf("<height ", nImgStart);
				int nImgFinalMark = mText.indexOf(">", nImgH);
				if ( nImgFinalMark>nFromPos ) {
					nFromPos = nImgStart ;
				}
				m_mbBufBegin = nFromPos;
			}
		}

		
		int i = nFromPos - 1;
		for (; i > 0; i--) {
			// 10 is the newline code. A newline stops the scan only if it is not the character
			// just before nFromPos, so a paragraph keeps its own trailing newline; e.g. "ab\ncd\n"
			// from 6 stops at index 2, i becomes 3 and the slice is "cd\n".
			if (((int) mText.charAt(i) == 10) && (i != nFromPos - 1)
					|| (nFromPos - i) > mCharsPerLine) {
				i++;
				break;
			}
		}
		// Guards nFromPos of 0, where i starts at -1.
		if (i < 0)
			i = 0;
		String strParagraph = mText.substring(i, nFromPos);

		if (i != 0) {
			if (!TextUtils.isEmpty(mText)) {
				int nImgStart = mText.lastIndexOf("<img ", i - 1);
				if (nImgStart != -1) {
					int nImgH = mText.indexOf("<height ", nImgStart);
					int nImgFinalMark = mText.indexOf(">", nImgH);
					if (nImgFinalMark>i) {
						strParagraph = mText.substring(nImgStart, nFromPos);
					}
				}
			}
		}

		return strParagraph;
	}

	/**
	 * Collects each occurrence of key as a snippet from 6 characters before to 6 after its index,
	 * clamped to the text; e.g. a hit at index 3 gives start 0 and end 9. The next search begins
	 * one past the previous hit, so overlapping hits are found. The returned value is the last
	 * indexOf result, -1 once the loop ends.
	 */
	public int searchKeyWord(String key) {

		mKeyWord = key;
		int index = mText.indexOf(key);
		Vector<Chapter> chapters = new Vector<Chapter>();

		while (index != -1) {
			Chapter chapter = new Chapter();
			int start = index - 6, end = index + 6;
			if (start < 0) {
				start = 0;
			}
			if (end > mText.length()) {
				end = mText.length();
			}
			chapter.start = start;
			chapter.chaptername = new String(mText.substring(start, end));
			chapters.add(chapter);
			index = mText.indexOf(key, index + 1);
		}
		mSearchResults = chapters;

		return index;
	}

	public void stopSearch() {
		mIsStopSearch = true;
	}

	public Vector<Chapter> getSearchResults() {
		return mSearchResults;
	}

	/**
	 * Returns the slice from nFromPos up to and including the next newline, or mCharsPerLine + 1
	 * characters at most. If nFromPos lies inside an image tag that began before it, reading
	 * restarts after the tag's closing '>'. When the slice holds an <img whose <height part or '>'
	 * falls outside it, the slice is extended to that '>' so pageDown receives the whole tag.
	 */
	protected String readParagraphForward(int nFromPos) {
		int nImgStart= -1;
		if(!TextUtils.isEmpty(mText)){
		nImgStart = mText.lastIndexOf("<img ", nFromPos-1);
		if (nImgStart != -1) {
			int nImgH = mText.indexOf("<height ", nImgStart);
			int nImgFinalMark = mText.indexOf(">", nImgH);
			if(nImgFinalMark>=nFromPos){
				nFromPos = nImgFinalMark+1;
			}
		}
		
		}
		int i = nFromPos;
		for (; i < m_mbBufLen; i++) {

			// Stops on a newline or once the slice would exceed the page capacity; at the end of
			// the buffer nothing is added past m_mbBufLen.
			if (((int) mText.charAt(i)) == 10 || (i + 1 - nFromPos) > mCharsPerLine)
				break;
		}
		// the breaking character is included; at the end of the buffer nothing follows
		String strParagraph = mText.substring(nFromPos, i < m_mbBufLen ? i + 1 : i);
		if (!TextUtils.isEmpty(strParagraph)) {
			int nImgStartP = strParagraph.lastIndexOf("<img ");
			if (nImgStartP != -1) {
				int nImgHSlash = strParagraph.indexOf("<height ", nImgStartP);
				int nImgFinalMark = strParagraph.indexOf(">", nImgHSlash);
				if (nImgHSlash == -1 || nImgFinalMark <= 0) {
					int nImgNext = mText.indexOf("<img ", nFromPos);
					int nImgHSlashN = mText.indexOf("<height ", nImgNext);
					int nImgFinalMarkN = mText.indexOf(">", nImgHSlashN);
					if (nFromPos > nImgFinalMarkN) {
						nImgFinalMarkN = mText.indexOf(">", nImgNext);
					}
					strParagraph = mText.substring(nFromPos, nImgFinalMarkN + 1);
				}
			}
		}
		
		return strParagraph;
	}

	/**
	 * Fills a fresh container downward from m_mbBufEnd, consuming paragraphs until the height
	 * budget max runs out or the text ends. Anything that does not fit is given back by moving
	 * m_mbBufEnd back over its unused characters, so the next page starts with it.
	 */
	protected void pageDown() {

		String strParagraph = "";
		createContentContainer();

		float top = mPaddingTop;
		float max = mVisibleHeight;

		// The chapter title appears only at the very start of the buffer on page order 0; its
		// height, including large dip padding above and below, is taken from the budget and top
		// moves below it.
		if (m_mbBufBegin == 0 && getCurrentPageOrder() == 0) {
			TitleLabel label = new TitleLabel(mChapterName, m_textColor,
					m_fontSize + 10, 0);
			label.setBold();
			label.setMaxSize(mVisibleWidth, mVisibleHeight + mPaddingTop);
			label.setPadding(0,
					UIUtil.dip2px(mContext, 130f), 0,
					UIUtil.dip2px(mContext, 95f));
			label.calSize(-1, -1);
			label.setY(0);
			mContentContainer.setPadding(1, 0);
			mContentContainer.addCompoment(label);
			top += label.getHeight() - mPaddingTop;
			max = mVisibleHeight - label.getHeight() + mPaddingTop;
		}

		mMaxHeight = max;
		while (max > 0) {
			if (m_mbBufEnd >= m_mbBufLen) {
				break;
			}

			strParagraph = readParagraphForward(m_mbBufEnd);
			AspLog.v("BookPageFactory1", "paragraph content = "+strParagraph);
			// Link and page-relative positions are looked up at m_mbBufEnd + 1, one past the
			// paragraph's first character, before m_mbBufEnd moves past the paragraph.
			int tmpIndex = m_mbBufEnd + 1;
			ListLink link = findLinkAt(tmpIndex);
			m_mbBufEnd += strParagraph.length();

			if (strParagraph.startsWith("<img ")) {
				// image paragraph: <img URL><width W><height H>
				int nImgUrlEnd = strParagraph.indexOf(">");
				String imageUrl = strParagraph.substring("<img ".length(),
						nImgUrlEnd);
				int nImgWStart = strParagraph.indexOf("<width ", nImgUrlEnd + 1);
				int nImgWEnd = strParagraph.indexOf(">", nImgWStart);
				String strImgWidth = null;
				if (nImgWStart != -1 && nImgWEnd != -1) {
					strImgWidth = strParagraph.substring(nImgWStart
							+ "<width ".length(), nImgWEnd);
				}

				int nImgHStart = strParagraph
						.indexOf("<height ", nImgUrlEnd + 1);
				int nImgHEnd = strParagraph.indexOf(">", nImgHStart);
				String strImgHeight = null;
				if (nImgHStart != -1 && nImgHEnd != -1) {
					strImgHeight = strParagraph.substring(nImgHStart
							+ "<height ".length(), nImgHEnd);
				}

				int nImgWidth = -1;
				int nImgHeight = -1;
				if (!TextUtils.isEmpty(strImgWidth)
						&& !TextUtils.isEmpty(strImgHeight)) {
					try {
						nImgWidth = Integer.parseInt(strImgWidth);
						nImgHeight = Integer.parseInt(strImgHeight);
					} catch (Exception e) {

					}
				}

				// Sizes are clamped to the visible width and remaining content height, e.g. 1200
				// on a 650-pixel-wide area becomes 650; missing, unparsable or non-positive values
				// become -1 and are passed to calSize as such.
				if (nImgWidth > mVisibleWidth)
					nImgWidth = (int) mVisibleWidth;
				else if (nImgWidth <= 0)
					nImgWidth = -1;

				if (nImgHeight > mMaxHeight)
					nImgHeight = (int) mMaxHeight;
				else if (nImgHeight <= 0)
					nImgHeight = -1;

				ImageCompoment label = new ImageCompoment(mContext, imageUrl,
						this);
				label.loadImage();
				label.setMaxSize(mVisibleWidth, mMaxHeight);
				label.calSize(nImgWidth, nImgHeight);
				// An image taller than the space left moves whole to the next page; m_mbBufEnd is
				// rolled back over its tag.
				if (label.getHeight() > max) {
					m_mbBufEnd -= (strParagraph.length() + 0);
					break;
				}
				label.setY(top);
				mContentContainer.addCompoment(label);
				max -= label.getHeight();
				top += label.getHeight();
			} else if (strParagraph.equals("\n")) {
				LineLabel label = new TextLineLabel("", m_textColor, 0,
						m_betweenLinesSize);
				label.calSize(-1, -1);
				if (label.getHeight() > max) {
					m_mbBufEnd -= (strParagraph.length() + 0);
					break;
				}
				label.setY(top);
				mContentContainer.addCompoment(label);
				max -= label.getHeight();
				top += label.getHeight();
			} else {
				// With less than one font height left, the whole paragraph is pushed to the next
				// page.
				if (max < m_fontSize) {
					m_mbBufEnd -= (strParagraph.length() + 0);
					break;
				}
				LineLabel label = new TextLineLabel(strParagraph, m_textColor,
						m_fontSize, m_betweenLinesSize);
				label.setMaxSize(mVisibleWidth, max);
				label.calSize(-1, -1);

				// getLength is how many characters fit; an empty result adds nothing to the page.
				if (label.getLength() > 0) {
					if (link != null) {
						label.setListLink(link);
					}
					label.setY(top);
					mContentContainer.addCompoment(label);
					max -= label.getHeight();
					top += label.getHeight();

					// Converts the buffer offset into {page order, offset within that page} so the
					// line's character range is stored per page, which labels and selections use.
					int[] pageIndex = getRelativePosition(tmpIndex);
					label.setPageOrder(pageIndex[0]);
					label.setTextIndex(pageIndex[1],
							pageIndex[1] + label.getLength() - 1);
					
					setLabel(label);
				}
				// getLeftTextLength counts characters that did not fit: with none, reading goes
				// on; otherwise m_mbBufEnd steps back by that count and the page ends, e.g. 30 of
				// a 120-character paragraph left over move m_mbBufEnd back 30.
				if (label.getLeftTextLength() == 0)
					continue;
				m_mbBufEnd -= (label.getLeftTextLength() + 0);
				break;
			}

		}
		mContentContainer.layout();
	}

	/**
	 * Adds per-character widths and returns the index of the first character at which the running
	 * width reaches the limit, or the paragraph length if it never does; the parameter shadows the
	 * field of the same name.
	 */
	protected int breakText(String strParagraph, float mVisibleWidth) {
		float width = 0;
		int nNewPos;
		int i = 0;
		String strParagraph_TEMP = "";
		for (nNewPos = strParagraph.length(); i < strParagraph.length(); i++) {
			strParagraph_TEMP = new String(strParagraph.substring(i, i + 1));
			width += mPaint.measureText(strParagraph_TEMP);

			if (width >= mVisibleWidth) {
				return i;
			}
		}
		return nNewPos;
	}

	/**
	 * Builds the page backward from m_mbBufBegin, inserting each component at position 0 so it
	 * still reads top to bottom and moving m_mbBufBegin back by each paragraph; no title is added
	 * here.
	 */
	protected void pageUp() {
		if (m_mbBufBegin < 0)
			m_mbBufBegin = 0;
		String strParagraph = "";

		createContentContainer();
		float max = mVisibleHeight;

		while (max > 0) {
			if (m_mbBufBegin <= 0)
				break;

			strParagraph = readParagraphBack(m_mbBufBegin);
			int tmpIndex = m_mbBufBegin - 1;
			ListLink link = findLinkAt(tmpIndex);

			m_mbBufBegin -= strParagraph.length();
			if (strParagraph.equals("\n")) {
				LineLabel label = new TextLineLabel("", m_textColor, 0,
						m_betweenLinesSize);
				label.calSize(-1, -1);
				if (label.getHeight() > max) {
					m_mbBufBegin += strParagraph.length();
					break;
				}
				mContentContainer.addCompoment(label, 0);
				max -= label.getHeight();
			} else if (strParagraph.startsWith("<img ")) {
				String imageUrl = strParagraph.substring("<img ".length(),
						strParagraph.indexOf(">"));
				ImageCompoment label = new ImageCompoment(mContext, imageUrl,
						this);
				label.loadImage();
				label.setMaxSize(mVisibleWidth, mVisibleHeight);
				label.calSize(-1, -1);
				if (label.getHeight() > max) {
					m_mbBufBegin += strParagraph.length();
					break;
				}
				mContentContainer.addCompoment(label, 0);
				max -= label.getHeight();
			} else {
				LineLabel label = new TextLineLabel(strParagraph, m_textColor,
						m_fontSize, m_betweenLinesSize);
				label.setCalType(1);
				label.setMaxSize(mVisibleWidth, max);
				label.calSize(-1, -1);
				// Here the lines that fit are the tail of the paragraph, so leftTextLength is its
				// head; m_mbBufBegin moves forward by it so those characters stay on the previous
				// page, e.g. 60 of 100 fitting moves it forward 40.
				int leftTextLength = strParagraph.length() - label.getLength();

				if (label.getLength() > 0) {
					if (link != null) {
						label.setListLink(link);
					}
					mContentContainer.addCompoment(label, 0);
					max -= label.getHeight();

					int[] pageIndex = getRelativePosition(tmpIndex);
					label.setPageOrder(pageIndex[0]);
					label.setTextIndex(pageIndex[1] + 2 - label.getLength()
							+ leftTextLength, pageIndex[1]);

					setLabel(label);
				}
				if (leftTextLength == 0)
					continue;
				m_mbBufBegin += leftTextLength;
				break;
			}

		}
		mContentContainer.layout();

	}
	
	/**
	 * Offers the line to each stored user label; with no labels loaded nothing happens.
	 */
	protected void setLabel(LineLabel label) {
		if (mLabels != null) {
			for (Label labelTemp : mLabels) {
				labelTemp.setLabel(label);
			}
		}
	}

	/**
	 * At the buffer start it only sets the first-page flag. Otherwise the new page is laid out
	 * backward so it ends where the old one began.
	 */
	public  void prePage() {
		synchronized (synobject) {
			((ReadActivity) mContext).invalidateBottomView();
			if (m_mbBufBegin <= 0) {
				m_mbBufBegin = 0;
				m_isfirstPage = true;
				return;
			} else {
				m_isfirstPage = false;
			}
			mLinkCache.clear();
			// The new page ends where the old one began, so m_mbBufEnd takes the old start before
			// pageUp moves m_mbBufBegin back.
			m_mbBufEnd = m_mbBufBegin;
			release();
			pageUp();
			// If the backward layout leaves at least one font height unused, e.g. near the buffer
			// start, the page is rebuilt forward from the new m_mbBufBegin so it is filled from
			// the top.
			if (mVisibleHeight - mContentContainer.getCalSizeHeight() >= m_fontSize) {
				m_mbBufEnd = m_mbBufBegin;
				release();
				pageDown();
			}
		}
	}

	/**
	 * Recomputes the flag from the buffer positions instead of returning the value nextPage
	 * stored.
	 */
	public boolean isLastPage() {
		m_islastPage = m_mbBufEnd >= m_mbBufLen;
		return m_islastPage;
	}

	public boolean isFirstPage() {
		m_isfirstPage = m_mbBufBegin <= 0;
		return m_isfirstPage;
	}

	/**
	 * At the end of the buffer only the last-page flag is set; otherwise the next page starts at
	 * the old end.
	 */
	public  void nextPage() {
		synchronized (synobject) {
			((ReadActivity) mContext).invalidateBottomView();
			if (m_mbBufEnd >= m_mbBufLen) {
				m_islastPage = true;
				return;
			} else {
				m_islastPage = false;
			}
			mLinkCache.clear();
			m_mbBufBegin = m_mbBufEnd;
			release();
			pageDown();

		}
	}
	
	public  void clearAllLineText() {
		if (mContentContainer != null)
			mContentContainer.release();
	}

	/**
	 * Lays out a first page on demand when there is no content, then rebuilds the page container
	 * on each draw so the selection handles follow the current selection; errors are logged, not
	 * thrown.
	 */
	public  void drawIt(Canvas c) {
		if (c == null) {
			return;
		}

		try {			
				if (mContentContainer == null
						|| (mContentContainer.getChildrenCount() == 0)) {
					pageDown();
				}
			
			mSelectedTextBuffer = new StringBuffer();
			createPageContainer();
			mPageContainer.doDraw(c);
		} catch (Exception ex) {
			AspLog.e("BookPageFactory1", "onDraw error,reason=" + ex);
		}
	}
	
	/**
	 * Shows a placeholder until setComplete(true), then the integer part of getPageProgress behind
	 * a prefix chosen by mContentType.
	 */
	public String getProgressText() {
		String progress;
		if (!mIsComplete) {
			progress = "进度 ...%";
		} else {
			if (mContentType == sBookType)
				progress = "本章 " + (int) getPageProgress() + "%";
			else
				progress = "全书 " + (int) getPageProgress() + "%";
		}
		
		return progress;
	}

	/**
	 * Frees the bitmaps and drops the text and index maps; methods that read those fields fail if
	 * called afterwards.
	 */
	public void recycleRes() {
		if (mImage != null && !mImage.isRecycled()) {
			mImage.recycle();
			mImage = null;
		}
		if (m_book_bg != null && !m_book_bg.isRecycled()) {
			m_book_bg.recycle();
			m_book_bg = null;
		}

		mText = null;
		mPageIndexes = null;
		mPageIndexesByChapter = null;
		mLinkCache = null;
		release();
		System.gc();
	}

	/**
	 * Progress is begin / (length - shown length) * 100, rounded up at two decimals; e.g. length
	 * 10000 with page 300..600 gives 300 / 9700 * 100 = 3.09..., which rounds up to 3.10, and a
	 * non-positive denominator gives 100.
	 */
	public float getPageProgress() {
		try {
			float progress;
			float remain = m_mbBufLen - m_mbBufEnd + m_mbBufBegin;
			if (remain > 0.0) {
				progress = (float) (m_mbBufBegin / remain * 100.0);
				BigDecimal b = new BigDecimal(progress);
				return b.setScale(2, BigDecimal.ROUND_CEILING)
						.floatValue();
			} else
				return 100;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * Rescales the current background to w by h without filtering; without a background nothing
	 * happens.
	 */
	public void resetBgBitmap(int w, int h) {
		if (m_book_bg != null) {
			m_book_bg = Bitmap.createScaledBitmap(m_book_bg, w, h, false);
		}
	}

	/**
	 * Tiles BG over a new page-sized bitmap, rounding tile counts up so partial tiles cover the
	 * right and bottom edges, e.g. 720 wide with 256-pixel tiles gives 3 columns. BG is recycled
	 * at the end, and mWidth and mHeight must be set first.
	 */
	public  void setBgBitmap(Bitmap BG) {
		if (m_book_bg != null && !m_book_bg.isRecycled()) {
			m_book_bg.recycle();
			m_book_bg = null;
		}
		m_book_bg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(m_book_bg);
		canvas.clipRect(0, 0, mWidth, mHeight);

		int wPerBG = BG.getWidth();
		int hPerBG = BG.getHeight();

		int row = 0, column = 0;
		if ((mHeight % hPerBG) == 0) {
			row = mHeight / hPerBG;
		} else {
			row = mHeight / hPerBG + 1;
		}
		if ((mWidth % wPerBG) == 0) {
			column = mWidth / wPerBG;
		} else {
			column = mWidth / wPerBG + 1;
		}

		for (int i = 0; i < row; i++)
			for (int j = 0; j < column; j++) {
				canvas.drawBitmap(BG, wPerBG * j, hPerBG * i, null);
			}
		BG.recycle();
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	public  void setComplete(boolean complete) {
		mIsComplete = complete;
	}

	/**
	 * Converts an mText offset into {page order, offset within that page} using the first record
	 * containing it, e.g. 1620 in a page starting at 1500 gives {order, 120}; {0, 0} when no
	 * record contains it.
	 */
	public int[] getRelativePosition(int textIndex) {
		int size = mPageIndexes.size();
		int[] intArray = new int[2];

		for (int i = 0; i < size; i++) {
			PageIndex pageIndex = mPageIndexes.get(i);
			int start = pageIndex.mStart;
			int end = pageIndex.mStart + pageIndex.mLength;
			if (textIndex >= start && textIndex < end) {
				intArray[0] = pageIndex.mPageOrder;
				intArray[1] = textIndex - pageIndex.mStart;
				break;
			}
		}

		return intArray;
	}

	/**
	 * Returns {child index, character index} for the first LineLabel whose row contains y, or null
	 * when no row matches or the matching line is empty.
	 */
	private int[] findSelectionIndexAt(PointF touchPoint) {
		float x = touchPoint.x;
		float y = touchPoint.y;

		int[] res = null;
		for (Compoment c : mContentContainer.getChildrens()) {
			if (c instanceof LineLabel) {
				if (c.isCommonLine(y)) {
					res = !(((LineLabel) c).getLength() == 0) ? new int[] {
							mContentContainer.indexAtChildrens(c),
							((LineLabel) c).getTouchPointIndex(x, y) } : null;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * In selection mode, a down on a handle starts dragging it and a down elsewhere clears the
	 * selection and hides the magnifier and menu. Otherwise a down on a LineLabel with a link
	 * remembers that link, and an up opens its chapter path. The return value tells the caller
	 * whether the event was consumed.
	 */
	public boolean doTouchEvent(MotionEvent event) {
		boolean res = false;

		PointF point = new PointF();
		point.x = event.getX();
		point.y = event.getY();
		boolean repaint = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mSelectTextMode) {
				if (mBeginHandle.doClick(event.getX(), event.getY())) {
					mIsBeginHandleActive = true;
					showMagnifier((int) event.getX(), (int) event.getY());
				} else if (mEndHandle.doClick(event.getX(), event.getY())) {
					mIsBeginHandleActive = false;
					showMagnifier((int) event.getX(), (int) event.getY());
				} else {
					mSelectTextMode = false;
					mSelectStart[0] = -1;
					mSelectStart[1] = -1;
					mSelectEnd[0] = -1;
					mSelectEnd[1] = -1;
					updateSelectionHandles();
					((ReadActivity) mContext).invalidateSurfaceViewWithoutLayout();
					dismissMagnifier();
					dismissMenuPopuWindow();
					return res;
				}
				res=true;
				return res;
			} 
			
			mTouchDownX = event.getX();
			mTouchLink = null;
			float x = point.x;
			float y = point.y;

			int[] touchIndex = null;
			Compoment c = mContentContainer.getTouchCompoment(point);
     		if (c instanceof LineLabel) {
				touchIndex = new int[] { mContentContainer.indexAtChildrens(c),
						((LineLabel) c).getTouchPointIndex(x, y) };
			}
			if (touchIndex != null) {
				int index = touchIndex[0];
				Compoment compoment = mContentContainer.getChildrenByIndex(index);
				if ((compoment instanceof LineLabel) && (mLinks.size() > 0)) {
					mTouchLink = ((LineLabel) compoment).getListLink();
				}

				if (mTouchLink != null) {
					return res;
				}

			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mSelectTextMode) {
				if (mIsBeginHandleActive) {
				int[] selectionIndex = findSelectionIndexAt(point);
				if (selectionIndex != null) {
					if (selectionIndex[0] != mSelectStart[0]
							|| selectionIndex[1] != mSelectStart[1]) {
							// The start may move only to a position not after the end (an earlier
							// line, or the same line at or before the end index); the end handle
							// below follows the mirror rule, so start never passes end.
							if ((selectionIndex[0] <= mSelectEnd[0])&&(selectionIndex[0] != mSelectEnd[0] || selectionIndex[1] <= mSelectEnd[1])) {
							mSelectStart = selectionIndex;
							repaint = true;
							}
						}
					}
				} else {
					int[] selectionIndex = findSelectionIndexAt(point);
					if (selectionIndex != null) {
						if (selectionIndex[0] != mSelectEnd[0]
								|| selectionIndex[1] != mSelectEnd[1]) {
							if ((selectionIndex[0] >= mSelectStart[0]) && (selectionIndex[0] != mSelectStart[0] || selectionIndex[1] >= mSelectStart[1])) {
							mSelectEnd = selectionIndex;
							repaint = true;
							}
						}
					}
				}
				if (repaint)
					((ReadActivity) mContext).invalidateSurfaceViewWithoutLayout();
				res = mIsBeginHandleActive;
				showMagnifier((int) event.getX(), (int) event.getY());
				dismissMenuPopuWindow();
					return true;
			}
			if (mTouchLink != null) {
				boolean isMoved = Math.abs(event.getX() - mTouchDownX) < UIUtil
						.dip2px(mContext, 3);
				
				if (isMoved) {
					return true;
				}  else
					mTouchLink = null;
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			if (mSelectTextMode) {
				dismissMagnifier();
				// The menu appears at whichever handle was dragged last.
				if (mIsBeginHandleActive) {
					showMenuPopuWindow((int) mBeginHandle.getX(), (int) mBeginHandle.getY());
				} else {
					showMenuPopuWindow((int) mEndHandle.getX(), (int) mEndHandle.getY());
				}
				return true;
			} 
			if (mTouchLink != null) {
				((ReadActivity) mContext).loadNewChapterByChapterPath(mTouchLink.src);
				mTouchLink = null;
				return true;
			}
		}

		return res;
	}

	/**
	 * Creates both handle components on first use and places them from the selection. Then it
	 * marks each child: a one-line selection uses both indices, the first line runs to its end,
	 * the last line from its own start index, lines between in full, and all other components
	 * leave select mode.
	 */
	private void updateSelectionHandles() {
		int beginStyleLineIndex, endStyleLineIndex;
		LineLabel beginStyleLine, endStyleLine;

		if (mBeginHandle == null) {
			mBeginHandle = new ImageCompoment(mContext);
			mBeginHandle.setBitmap(mBeginHandleBitmap);
			mBeginHandle.calSize(-1, -1);
		}

		if (mEndHandle == null) {
			mEndHandle = new ImageCompoment(mContext);
			mEndHandle.setBitmap(mEndHandleBitmap);
			mEndHandle.calSize(-1, -1);
		}

		beginStyleLineIndex = mSelectStart[0];
		endStyleLineIndex = mSelectEnd[0];

		// Place the handles above the selection start and below the selection end.
		beginStyleLine = endStyleLine = null;
		// Handles are positioned only when a selection exists; the begin handle sits one handle
		// height above the first selected character, centered on it.
		if (beginStyleLineIndex != -1) {
			beginStyleLine = (LineLabel) mContentContainer
					.getChildrenByIndex(beginStyleLineIndex);
			float y = beginStyleLine
					.getYByIndex(mSelectStart[1]) - mHandleHeight;
			float x = beginStyleLine
					.getXByIndex(mSelectStart[1]) - (mHandleWidth / 2);
			mBeginHandle.setX(x);
			mBeginHandle.setY(y);

			endStyleLine = (LineLabel) mContentContainer
					.getChildrenByIndex(endStyleLineIndex);
			// The end handle is centered after the last selected character (index + 1) and one
			// font size below its line.
			float xend = endStyleLine
					.getXByIndex((mSelectEnd[1] + 1)) - (mHandleWidth / 2);

			y = endStyleLine
					.getYByIndex(mSelectEnd[1]) + m_fontSize;

			mEndHandle.setX(xend);
			mEndHandle.setY(y);
		}

		for (int i = 0; i < mContentContainer.getChildrens().size(); i++) {
			Compoment c = mContentContainer.getChildrenByIndex(i);

			if (i == beginStyleLineIndex && beginStyleLineIndex == endStyleLineIndex
					&& beginStyleLineIndex != -1) {
				beginStyleLine.setIsSelectMode(true);
				beginStyleLine.setStartIndex(mSelectStart[1]);
				beginStyleLine.setEndIndex(mSelectEnd[1]);
			} else if (i == beginStyleLineIndex) {
				beginStyleLine.setIsSelectMode(true);
				beginStyleLine.setStartIndex(mSelectStart[1]);
				beginStyleLine.setEndIndex(beginStyleLine.getLength() - 1);
			} else if (i == endStyleLineIndex) {
				endStyleLine.setIsSelectMode(true);
				endStyleLine.setStartIndex(endStyleLine.getStartIndex());
				endStyleLine.setEndIndex(mSelectEnd[1]);
			}

			else if (c instanceof LineLabel && i > beginStyleLineIndex
					&& i < endStyleLineIndex) {
				LineLabel line = (LineLabel) c;
				line.setIsSelectMode(true);
				line.setStartIndex(line.getStartIndex());
				line.setEndIndex(line.getLength() - 1);
			} else
				c.setIsSelectMode(false);
		}
	}

	/**
	 * Concatenates, in layout order, the non-empty selected text of every component in select
	 * mode.
	 */
	public String getSelectedText() {
		mSelectedTextBuffer = new StringBuffer();
		for (Compoment c : mContentContainer.getChildrens()) {
			String mSelectedText = c.getSelectedText();
			if (c.getIsSelectMode()&& !Utils.isEmpty(mSelectedText)) {
				mSelectedTextBuffer.append(mSelectedText);
			}
		}

		return mSelectedTextBuffer.toString();
	}

	public String getCurPageText() {
		String curPageText;
		curPageText = new String(mText.substring(m_mbBufBegin, m_mbBufEnd));
		return curPageText;
	}
	
	@Override
	public void onBitmapLoadBegin(String bitmapUrl) {

	}

	/**
	 * Attaches a loaded bitmap to the first image component on the current page with that URL and
	 * redraws; if none wants it, e.g. after a page turn, the bitmap is recycled.
	 */
	@Override
	public void onBitmapLoadSuccess(String bitmapUrl, Bitmap bitmap,
			Drawable drawable) {

		boolean hasCompoment = false;
		for (Compoment c : mContentContainer.getChildrens()) {
			if (c instanceof ImageCompoment) {
				String url = ((ImageCompoment) c).getBitmapUrl();
				if (bitmapUrl.equals(url)) {
					((ImageCompoment) c).setBitmap(bitmap);
					((ReadActivity) mContext).invalidateSurfaceViewWithoutLayout();
					hasCompoment = true;
					break;
				}
			}
		}
		if (!hasCompoment) {
			bitmap.recycle();
		}
	}

	@Override
	public void onBitmapLoadFail(String bitmapUrl, String errMsg) {

	}

	
	/**
	 * Stores the selection as a Label: each selected line records its selected range as text
	 * indices, and the label's pageOrder, starTextIndex and endTextIndex hold one value per page,
	 * comma-separated when several pages are spanned. E.g. page 4 index 250 to page 5 index 30
	 * with page 4 of length 400 gives "4,5", "250,0" and "399,30".
	 */
	public void addLabelText() {
		int lastIndex = -1, firstIndex = -1;
		for (Compoment c : mContentContainer.getChildrens()) {
			if (c instanceof LineLabel && c.getIsSelectMode()) {
				// The first selected line is taken while both indices are still -1; the last one
				// keeps updating.
				if (firstIndex == lastIndex && firstIndex == -1)
					firstIndex = mContentContainer.indexAtChildrens(c);
				lastIndex = mContentContainer.indexAtChildrens(c);
				int[] selectedIndex = ((LineLabel) c).getSelectedIndex();
				((LineLabel) c).addLabelTextIndex(new int[] {
						((LineLabel) c).getTextIndexByIndex(selectedIndex[0]),
						((LineLabel) c).getTextIndexByIndex(selectedIndex[1]) });
			}
		}

		if (firstIndex != -1) {
			Label label = new Label();
			label.chapterId = ((ReadActivity) mContext).getCurChapterInfo().mChapterId;
			label.contentId = ((ReadActivity) mContext).getCurChapterInfo().mContentId;

			LineLabel firstLabel = (LineLabel) mContentContainer
					.getChildrenByIndex(firstIndex);
			LineLabel lastLabel = (LineLabel) mContentContainer
					.getChildrenByIndex(lastIndex);

			int firstPageOrder = firstLabel.getPageOrder();
			int lastPageOrder = lastLabel.getPageOrder();

			if (firstPageOrder == lastPageOrder) {
				label.pageOrder = String.valueOf(firstPageOrder);
				int[] firstSelectedIndex = firstLabel.getSelectedIndex();
				label.starTextIndex = ""
						+ firstLabel.getTextIndexByIndex(firstSelectedIndex[0]);

				int[] lastSelectedIndex = lastLabel.getSelectedIndex();
				label.endTextIndex = ""
						+ lastLabel.getTextIndexByIndex(lastSelectedIndex[1]);
			} else {
				for (int i = firstPageOrder; i <= lastPageOrder; i++) {
					if (i == firstPageOrder) {
						label.pageOrder = firstPageOrder + ",";
						int[] selectedIndex = firstLabel.getSelectedIndex();
						label.starTextIndex = firstLabel
								.getTextIndexByIndex(selectedIndex[0])
								+ ",";
						label.endTextIndex = (getPageLength(firstPageOrder) - 1)
								+ ",";
					} else if (i == lastPageOrder) {
						label.pageOrder += lastPageOrder;
						label.starTextIndex += 0;

						int[] selectedIndex = lastLabel.getSelectedIndex();
						label.endTextIndex += lastLabel
								.getTextIndexByIndex(selectedIndex[1]);
					} else {
						label.pageOrder += i + ",";
						label.starTextIndex += 0 + ",";
						label.endTextIndex += (getPageLength(i) - 1) + ",";
					}
				}
			}

			if (mLabels != null) {
				mLabels.add(label);
			}

			BookChapterDB chapterDB = BookChapterDB.getInstance(mContext);
			chapterDB.insertUserLabel(label);
			((ReadActivity) mContext).invalidateSurfaceViewWithoutLayout();
		}
	}

	/**
	 * Length of the last record with this page order, ignoring chapter order; 0 when none exists.
	 */
	public int getPageLength(int pageOrder) {
		int size = mPageIndexes.size();
		int length = 0;
		for (int i = 0; i < size; i++) {
			PageIndex pageIndex = mPageIndexes.get(i);

			if (pageIndex.mPageOrder == pageOrder) {
				length = pageIndex.mLength;
			}
		}
		return length;
	}

	/**
	 * setTextColor needs mPaint, so the paint is created first. The begin handle's bitmap size is
	 * used for both handles.
	 */
	public BookPageFactory1(Context context) {
		new Path();
		mContext = context;
		mIsComplete = false;
		mChapterName = "";
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		setTextColor(m_textColor);
		setBackColor(m_backColor);
		mPageIndexes = new Vector<PageIndex>();
		mPageIndexesByChapter = new HashMap<Integer, Vector<PageIndex>>();
		mLinkCache = new HashMap<Integer, ListLink>();
		mBeginHandleBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.reader_begin_selector);
		mEndHandleBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.reader_end_selector);
		mHandleWidth = mBeginHandleBitmap.getWidth();
		mHandleHeight = mBeginHandleBitmap.getHeight();
		new PointF();
		new PointF();
		// Padding and bar sizes are converted from dip here, replacing the field defaults.
		mPaddingSide = UIUtil.dip2px(mContext, 25);
		mPaddingTop = UIUtil.dip2px(mContext, 43);
		mBarHeight = UIUtil.dip2px(mContext, 38);

		mLinks = new Vector<ListLink>();
	}

	/**
	 * Each pageDown and pageUp replaces the content container with a fresh vertical one using the
	 * current background, color and padding.
	 */
	protected  void createContentContainer() {
		mContentContainer = new Container();
		mContentContainer.setWidth(mWidth);
		mContentContainer.setHeight(mHeight);
		mContentContainer.setBgBitmap(m_book_bg);
		mContentContainer.setBgColor(m_backColor);
		mContentContainer.setLayout(new VerticalLayout(mContentContainer));
		mContentContainer.setPadding(mPaddingSide, mPaddingTop, mPaddingSide,
				mBarHeight);
	}

	/**
	 * Absolute-layout wrapper holding the content and, in selection mode, the two handles drawn
	 * over it; the handles are updated first so they match the selection.
	 */
	protected  void createPageContainer() {
		mPageContainer = new Container();
		mPageContainer.setWidth(mWidth);
		mPageContainer.setHeight(mHeight);

		mPageContainer.setLayout(new AbsoluteLayout(mPageContainer));
		mPageContainer.addCompoment(mContentContainer);

		if (mSelectTextMode) {
			updateSelectionHandles();
			mPageContainer.addCompoment(mBeginHandle);
			mPageContainer.addCompoment(mEndHandle);
		}
	}
	
	/**
	 * Seeks by percent: m_mbBufEnd becomes progress percent of (length minus the current page
	 * length), and nextPage lays out a page there, e.g. length 10000, page 400, progress 50 gives
	 * 4800. For progress above 0 the view then moves back a page and forward again.
	 */
	public  void setPageProgress(int progress) {
		int pagelength = m_mbBufEnd - m_mbBufBegin;
		long percent = (long) ((m_mbBufLen - pagelength) * ((double) progress / 100.0));
		m_mbBufEnd = (int) percent;

		Log.v("BookPageFactory1", "setPageProgress End=" + m_mbBufEnd + ",Len="
				+ m_mbBufLen);
		nextPage();
		if (((double) progress / 100.0) > 0.0) {
			prePage();
			nextPage();
		}
	}

	/**
	 * Looks up the zoom view once and gives it the activity's next-page bitmap, then places it its
	 * own size plus 40 px above and left of the touch, putting it below the touch when it would
	 * leave the top and clamping x at 0.
	 */
	public void showMagnifier(int x, int y) {
		if (mZoomView == null) {
			mZoomView = (ZoomView) ((ReadActivity) mContext)
					.findViewById(R.id.zoomview);
			mZoomView.setRes((((ReadActivity) mContext)
					.getNextPageBitmap()));
		}

		mZoomView.setPostion(x, y);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mZoomView
				.getLayoutParams();
		int dy = y - p.height - 40;
		if (dy < 0)
			dy = y + p.height;

		int dx = x - p.width - 40;
		if (dx < 0)
			dx = 0;
		p.setMargins(dx, dy, 0, 0);
		mZoomView.setLayoutParams(p);
		mZoomView.setVisibility(View.VISIBLE);
	}
	
	private View pageMenuView;

	private Button mShareButton, mCopyButton;

	/**
	 * Binds the menu and its buttons once. The menu is placed one menu height below y, held 25 dip
	 * above the page bottom, and one menu width left of x, clamped at 0.
	 */
	public void showMenuPopuWindow(int x, int y) {
		if (pageMenuView == null) {
			pageMenuView = ((ReadActivity) mContext)
					.findViewById(R.id.menubar);
			mShareButton = (Button) ((ReadActivity) mContext)
					.findViewById(R.id.share);
			mCopyButton = (Button) ((ReadActivity) mContext)
					.findViewById(R.id.copy);
			mShareButton.setOnClickListener(mClickListener);
			mCopyButton.setOnClickListener(mClickListener);
		}

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) pageMenuView
				.getLayoutParams();
		int dy = y + pageMenuView.getHeight();
		if (dy + pageMenuView.getHeight() > mHeight - UIUtil.dip2px(mContext, 25))
			dy = mHeight - UIUtil.dip2px(mContext, 25) - pageMenuView.getHeight();

		int dx = x - pageMenuView.getWidth();
		if (dx < 0)
			dx = 0;
		p.setMargins(dx, dy, 0, 0);
		pageMenuView.setLayoutParams(p);
		pageMenuView.setVisibility(View.VISIBLE);

	}
	
	
	/**
	 * The share button copies the selected text to the clipboard; the copy button saves the
	 * selection as a stored label.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public final void onClick(View view) {
			if (view == mShareButton) {
				Utils.copyClipData(mContext, getSelectedText());
			}
			if (view == mCopyButton) {
				addLabelText();
			}
		}
	};

	public void dismissMenuPopuWindow() {
		if (pageMenuView != null) {
			pageMenuView.setVisibility(View.GONE);
		}
	}

	public void dismissMagnifier() {
		if (mZoomView != null)
			mZoomView.setVisibility(View.GONE);
	}
	
	/**
	 * Selects the whole touched line from its start index to its last character, and drops the
	 * tracked link so the following up event does not open it.
	 */
	public void doLongClick(MotionEvent event) {
		  mTouchLink = null;
		PointF point = new PointF();
		point.x = event.getX();
		point.y = event.getY();
		final int[] index = findSelectionIndexAt(point);
		if (index != null) {
			mSelectStart[0] = index[0];
			LineLabel beginStyleLine = (LineLabel) mContentContainer.getChildrenByIndex(mSelectStart[0]);
			mSelectStart[1] = beginStyleLine.getStartIndex();
			mSelectTextMode = true;

			mSelectEnd[0] = mSelectStart[0];
			mSelectEnd[1] = beginStyleLine.getLength() - 1;

			((ReadActivity) mContext).invalidateSurfaceViewWithoutLayout();
		}
	}
}
