/*
 * Serves chapter content to a reader activity from local data, building on the current, previous
 * and next chapter records kept by ContentLoader. Content is fetched by a worker thread that
 * subclasses supply through getThread; loadContent cancels earlier workers first, so the thread
 * list holds only the newest one. loadNextChapter and loadPreChapter switch chapters from a cached
 * neighbour record: they deep-copy it into the current record, reset the page map to that single
 * page and hand the parsed content to the listener. The bookmark methods build a ReadChapter from
 * the current record and the activity's page state, then persist it through GlobalData and
 * BookDBTool.
 */
package reader.framework.loader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.NBookmark;
import cn.zendarel.reader.datamodule.NetGetChapterInfo;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.netdata.DataBaseManager;
import cn.zendarel.reader.provider.BookDBTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elmero.uiframe.util.ToastUtil;
import elmero.util.Utils;

public class AbstractLocalContentLoader extends ContentLoader{

	public static String TAG = "AbstractLocalContentLoader";
	/**
	 * Pages keyed by page order; after a cached chapter switch it holds only the new current page.
	 */
	protected HashMap<Integer, NetGetChapterInfo> mAllPage;
	/**
	 * Threads started by loadContent; cancelLoadContent interrupts, flags and then drops them.
	 */
	protected List<MyThread> mThreadList = new ArrayList<AbstractLocalContentLoader.MyThread>();
	
	public AbstractLocalContentLoader(Activity act,
			ReadChapter readChapter) {
		super(act, readChapter);
		
		// The first and last loaded page orders both start at the requested page; loadType 1 is
		// the value the cached chapter switches require.
		mFirstPageOrder = readChapter.mPageOrder;
		mLastPageOrder = readChapter.mPageOrder;
		loadType = 1;
		mAllPage = new HashMap<Integer, NetGetChapterInfo>();
	}
	
	@Override
	protected void loadChapter() {
		
	}
	
	@Override
	/**
	 * 加载下一章
	 */
	public void loadNextChapter() {
		super.loadNextChapter();
		// The cached switch happens only when a next chapter id exists and its record is flagged
		// as loaded; super has already run either way.
		if (haveNextChapter() && mIfNextChapterLoaded
				&& loadType == 1) {
			cancelLoadContent();
			// The previous record becomes a copy of the map entry keyed totalPage - 1, the last
			// page of the chapter being left.
			mPreNetGetChapterInfo = (NetGetChapterInfo) DataBaseManager
					.deepCopy(NetGetChapterInfo.class.getName(), mAllPage
							.get(mCurrentNetGetChapterInfo.totalPage - 1));
			// Without a cached next record the current record stays, and the check below then
			// takes the else branch.
			if (mNextNetGetChapterInfo != null) {
				mCurrentNetGetChapterInfo = (NetGetChapterInfo) DataBaseManager
						.deepCopy(NetGetChapterInfo.class.getName(),
								mNextNetGetChapterInfo);
			}
			if (mCurrentNetGetChapterInfo != null
					&& mNextNetGetChapterInfo != null) {
				mChangePageMode = ReadActivity.sNextChapter;
				mTurnPageType = sNextType;
				mIfPreChapterLoaded = true;
				mIfNextChapterLoaded = false;
				mAllPage.clear();
				mAllPage.put(mCurrentNetGetChapterInfo.pageOrder,
						mCurrentNetGetChapterInfo);
				// Page orders restart at 0 for the new chapter; loadPreChapter instead uses the
				// current record's pageOrder.
				mFirstPageOrder = 0;
				mLastPageOrder = 0;
				mImgSrc = mCurrentNetGetChapterInfo.parseimgsrc;
				mLink = mCurrentNetGetChapterInfo.parseLink;
				mManuactionListener.loadSuccess(mChangePageMode,
						mCurrentNetGetChapterInfo.parseContent,false);
				mhandler.sendEmptyMessage(2);

			} else {
				// Clearing both flags keeps later calls from retrying the cache until new
				// neighbours are loaded.
				mIfPreChapterLoaded = false;
				mIfNextChapterLoaded = false;
			}
		}
	}
	
	@Override
	public boolean canPresent() {
		return false;
	}

	@Override
	protected void doLastChapter() {
		Toast.makeText(mContext, "已经是最后一章", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public int getCurChapterTotalPage() {
		return mCurrentNetGetChapterInfo != null ? mCurrentNetGetChapterInfo.totalPage
				: 0;
	}
	
	@Override
	protected boolean havePreChapter() {
		// A chapter id that is null or empty counts as no previous chapter, just as in
		// haveNextChapter.
		return mCurrentNetGetChapterInfo != null
				&& mCurrentNetGetChapterInfo.PrevChapter != null
				&& !TextUtils.isEmpty(mCurrentNetGetChapterInfo.PrevChapter.chapterID);
	}

	@Override
	protected boolean haveNextChapter() {
		return mCurrentNetGetChapterInfo != null
				&& mCurrentNetGetChapterInfo.NextChapter != null
				&& !TextUtils.isEmpty(mCurrentNetGetChapterInfo.NextChapter.chapterID);
	}
	
	@Override
	public String getCurChapterName() {
		return mCurrentNetGetChapterInfo != null ? mCurrentNetGetChapterInfo.chapterName
				: "";
	}

	@Override
	public int getCurPageOrder() {
		return mCurrentNetGetChapterInfo != null ? mCurrentNetGetChapterInfo.pageOrder
				: 0;
	}
	
	@Override
	protected NBookmark getBookMark() {
		
		return null;
	}

	@Override
	protected String getContent() {
		String content = null;
		if (mCurrentNetGetChapterInfo != null) {
			content = mCurrentNetGetChapterInfo.content;
		}
		// Null or empty content is returned as is. Otherwise every "&emsp;" is removed.
		return !TextUtils.isEmpty(content) ? mCurrentNetGetChapterInfo.content
				.replace("&emsp;", "") : content;
	}
	
	@Override
	protected void setPrePageUrl() {
		mReadChapter.mChapterId = mCurrentNetGetChapterInfo.chapterID;
		// The previous page is one before the first loaded page, so first 3 gives 2;
		// setNextPageUrl likewise turns last 5 into 6.
		mReadChapter.mPageOrder = mFirstPageOrder - 1;
	}

	@Override
	protected void setNextPageUrl() {
		mReadChapter.mChapterId = mCurrentNetGetChapterInfo.chapterID;
		mReadChapter.mPageOrder = mLastPageOrder + 1;
	}

	@Override
	protected void setPreChapterUrl() {
		mReadChapter.mChapterId = mCurrentNetGetChapterInfo.PrevChapter.chapterID;
		mReadChapter.mPageOrder = -1;
	}

	@Override
	protected void setNextChapterUrl() {
		mReadChapter.mChapterId = mCurrentNetGetChapterInfo.NextChapter.chapterID;
		mReadChapter.mPageOrder = 0;
	}
	
	@Override
	public String getBookName() {
		return mReadChapter.mBookName;
	}
	
	@Override
	public ReadChapter getCurChapterInfo() {
		ReadChapter readChapter = null;
		try {
			// Any exception, including a failed cast of mContext to ReadActivity, yields null;
			// AddSystemBookMark checks for this, while AddUserBookMark passes the value straight
			// to GlobalData.
			readChapter = super.getCurChapterInfo();
			if (mCurrentNetGetChapterInfo != null ){
				readChapter.mChapterId = mCurrentNetGetChapterInfo.chapterID;
			}
			// Offset, text and page order come from the activity's current page, not from the
			// chapter record.
			readChapter.mOffset = ((ReadActivity) mContext).getPageStartPosition();
			readChapter.mText = ((ReadActivity) mContext).getCurPageText();
			readChapter.mPageOrder = ((ReadActivity) mContext).getCurrentPageOrder();
			readChapter.isread = true;
			readChapter.mContentType = "1";
			readChapter.mChapterName = getCurChapterName();
		} catch (Exception e) {
			readChapter = null;
		}
		return readChapter;
	}
	@Override
	public void onDestory() {
		// Clears the content of all three records and drops them along with the page map, then
		// asks the VM for a collection.
		mAllPage = null;
		if (mCurrentNetGetChapterInfo != null) {
			mCurrentNetGetChapterInfo.content = null;
			mCurrentNetGetChapterInfo.parseContent = null;
			mCurrentNetGetChapterInfo = null;
		}
		
		if(mNextNetGetChapterInfo != null) {
			mNextNetGetChapterInfo.content = null;
			mNextNetGetChapterInfo.parseContent = null;
			mNextNetGetChapterInfo = null;
		}
		
		if(mPreNetGetChapterInfo != null) {
			mPreNetGetChapterInfo.content = null;
			mPreNetGetChapterInfo.parseContent = null;
			mPreNetGetChapterInfo = null;
		}
		System.gc();
	}
	
	@Override
	public boolean isLastChapter() {
		// Only a null NextChapter counts here, unlike haveNextChapter, which also treats an empty
		// chapter id as none.
		return mCurrentNetGetChapterInfo.NextChapter == null;
	}

	@Override
	public boolean isFirstChapter() {
		return mCurrentNetGetChapterInfo.PrevChapter == null;
	}

	@Override
	public boolean ifShowMiddleController() {
		return false;
	}
	
	/**
	 * 加载新的章节
	 */
	public void loadNewChapterContent() {
		// Drops both neighbour records and their flags, so the next chapter switch cannot reuse
		// records from the old position, then starts a fresh load.
		mChangePageMode = ReadActivity.sNextChapter;
		loadType = 1;
		mIfNextChapterLoaded = false;
		mIfPreChapterLoaded = false;
		mNextNetGetChapterInfo = null;
		mPreNetGetChapterInfo = null;
		((ReadActivity)mContext).initPreParams();
		loadContent();
	}

	public Intent getChapterIntent() {
		return null;
	}

	public Bitmap getBitmap() {
		return null;
	}

	/**
	 * 内容线程
	 */
	public abstract class MyThread extends Thread {
		/**
		 * Set true by stopThread, which cancelLoadContent calls after interrupting the thread.
		 */
		protected Boolean mIsStop = new Boolean(false);

		protected MyThread() {
		}

		public void stopThread() {
			mIsStop = true;
		}
		public abstract boolean isCommonPage();
		@Override
		public void run() {
			super.run();
		}
	}

	/**
	 * loadContent calls start on this result, so subclasses must return a thread here.
	 */
	protected MyThread getThread() {
		return null;
	}

	public void loadContent() {
		cancelLoadContent();
		MyThread thread = getThread();
		mThreadList.add(thread);
		thread.start();
	}
	
	public void loadNextPage() {
		super.loadNextPage();
	}
	
	public void loadPreChapter() {
		super.loadPreChapter();
		//前一章缓存加载成功
		if (havePreChapter() && mIfPreChapterLoaded
				&& loadType == 1) {
			cancelLoadContent();
			// The next record becomes a copy of page 0, the first page of the chapter being left.
			mNextNetGetChapterInfo = (NetGetChapterInfo) DataBaseManager
					.deepCopy(NetGetChapterInfo.class.getName(), mAllPage
							.get(0));
			if (mPreNetGetChapterInfo != null) {
				mCurrentNetGetChapterInfo = (NetGetChapterInfo) DataBaseManager
						.deepCopy(NetGetChapterInfo.class.getName(),
								mPreNetGetChapterInfo);
			}
			if (mCurrentNetGetChapterInfo != null
					&& mPreNetGetChapterInfo != null) {
				mChangePageMode = ReadActivity.sPreChapter;
				mTurnPageType = sPreType;
				mIfPreChapterLoaded = false;
				mIfNextChapterLoaded = true;
				mAllPage.clear();
				mAllPage.put(mCurrentNetGetChapterInfo.pageOrder, mCurrentNetGetChapterInfo);
				// Both page orders are set to the restored record's page, so page stepping
				// continues from there.
				mFirstPageOrder = mCurrentNetGetChapterInfo.pageOrder;
				mLastPageOrder = mCurrentNetGetChapterInfo.pageOrder;
				mImgSrc = mCurrentNetGetChapterInfo.parseimgsrc;
				mLink = mCurrentNetGetChapterInfo.parseLink;
				mManuactionListener.loadSuccess(mChangePageMode,mCurrentNetGetChapterInfo.parseContent,false);
				mhandler.sendEmptyMessage(2);
			} else {
				mIfPreChapterLoaded = false;
				mIfNextChapterLoaded = false;
			}
		}
	}
	
	/**
	 * 取消加载内容
	 */
	public void cancelLoadContent() {
		// Each thread is interrupted and flagged, then the list is cleared so no stale thread is
		// cancelled twice.
		for (MyThread thread : mThreadList) {
			if (thread != null) {
				thread.interrupt();
				thread.stopThread();
			}
		}
		mThreadList.clear();
	}
	
	public void AddUserBookMark() {
		ReadChapter readChapter = getCurChapterInfo();
		
		// insertBookMark returning false shows the duplicate-bookmark message.
		if (GlobalData.insertBookMark(mContext, readChapter)) {
			ToastUtil.showToast(mContext, "添加书签成功！");
		} else {
			ToastUtil.showToast(mContext, "不能重复添加书签！");
		}

	}
	
	/**
	 * 加系统书签
	 */
	public void AddSystemBookMark() {
		ReadChapter readChapter = getCurChapterInfo();
		if (readChapter == null) {
			return;
		}
		// The read-book entry is written before the checks below, so it is kept even when no
		// history record follows.
		GlobalData.insertReadBook(mContext, readChapter);
		String contentId = null;
		String chapterId = null;

		ContentValues bookMark = new ContentValues();
		bookMark.put("userid", readChapter.mUserid);
		bookMark.put("lasttime", System.currentTimeMillis());

		// Content and chapter ids are taken from the query parameters contentid and charpterid of
		// mOrderUrl; a parse failure is ignored and leaves them null.
		try {
			Uri uri = Uri.parse(readChapter.mOrderUrl);
			contentId = Utils.getQueryParameter(uri, "contentid");
			chapterId = Utils.getQueryParameter(uri, "charpterid");
		} catch (Exception e) {
		}

		// The chapter's own content id wins over the URL value; with neither, no history record is
		// written.
		if(!TextUtils.isEmpty(readChapter.mContentId)) {
			contentId = readChapter.mContentId;
			bookMark.put("contentid", contentId);
		}else{
			if (TextUtils.isEmpty(contentId)) {
				return;
			}
			bookMark.put("contentid", contentId);
		}

		if (!TextUtils.isEmpty(readChapter.mChapterId)) {
			bookMark.put("chapterid", readChapter.mChapterId);
			bookMark.put("chaptername", readChapter.mChapterName);
		} else {
			// contentId is always non-empty at this point, so the URL chapter id, possibly null,
			// is stored.
			if (!TextUtils.isEmpty(contentId)) {
				bookMark.put("chapterid", chapterId);
				bookMark.put("chaptername", readChapter.mChapterName);
			}
		}
		

		if (!TextUtils.isEmpty(readChapter.mBookName)) {
			bookMark.put("name", readChapter.mBookName);
		}

		// A negative offset is left out; a value such as 120 is stored as the string "120".
		if (readChapter.mOffset >= 0) {
			bookMark.put("pos",
					String.valueOf(readChapter.mOffset));
		}

		if (!TextUtils.isEmpty(readChapter.mLogoUrl)) {
			bookMark.put("iconurl", readChapter.mLogoUrl);
		}

		
		// The history record is keyed by user id and the chosen content id.
		BookDBTool.insertOrUpdateHistoryRecord(mContext,
				readChapter.mUserid, contentId, bookMark);

	}
	@Override
	public boolean ifNeedXmlParse() {
		return true;
	}
	
	@Override
	public String processUrl(String urlStr) {
		return urlStr;
	}
}
