/*
 * Loads a book's chapter list one page at a time and saves each page as list items, but only while
 * the currently playing track's id matches the book's contentid. getReadBookChapter starts page
 * one. ChaptersLoader fetches and parses each page, then reports to a ChapterLoadEventListener.
 * That callback inserts the items and, if more pages remain, builds the next page's Uri and starts
 * another load. The chaptersLoader field allows only one request at a time and is cleared in the
 * callback so the next page can begin.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.zendarel.book.datamodule.BookInfo;
import cn.zendarel.book.datamodule.VolumnDatas;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.reader.datamodule.ChapterInfo;

import com.android.json.stream.JsonObjectReader;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.music.bean.MusicBean;
import elmero.music.param.MusicStauts;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;
import elmero.util.CompareUtil;

public class ReadBookUtils {
	BookInfo mBookInfo;
	public ReadBookUtils(BookInfo bookinfo){
		mBookInfo = bookinfo;
	}

	/**
	 * Does nothing when the book is null; a null PageInfo makes getUri build the first-page
	 * request.
	 */
	public void getReadBookChapter(Context context) {
		if (mBookInfo != null) {
			startLoadChapters(context,
					mBookInfo.contentid,
					getUri(context.getApplicationContext(), mBookInfo.contentid, null));
		}
	}
	
	/**
	 * Non-null while a request is in flight; startLoadChapters ignores calls until the callback
	 * resets it.
	 */
	ChaptersLoader chaptersLoader;
	private void startLoadChapters(final Context   mCallerActivity,
								 final String    contentId,
								 Uri url) {
		
		// A second call made while a page is still loading is dropped rather than queued.
		if (chaptersLoader == null) {
			String urlString = url.toString();
			chaptersLoader = new ChaptersLoader(
					mCallerActivity,
					new ChapterLoadEventListener() {
						@Override
						public void onLoadCompleted(VolumnDatas datas,
								String reason, int errorCode) {
							// Cleared before the possible recursive call below; otherwise the
							// guard in startLoadChapters would block the next page.
							chaptersLoader = null;
							if (datas != null) {
								
								// If playback has moved to another track, the chapters are not
								// stored and paging stops.
								if (curPlayMusicIsExisitList(mCallerActivity, contentId)) {
									List<ChapterInfo> infolist = MusicUtil.getChapterInfo(datas);
									if (infolist != null) {
										Item[] listData = MusicUtil.chapterToItem(infolist, mBookInfo);
										if (listData != null && listData.length > 0) {
											MusicUtil.insertSQL(mCallerActivity, listData, "");
											
											// Paging ends when curPage equals totalPage, for
											// example page 5 of 5.
											if (datas.pageInfo != null &&
												datas.pageInfo.curPage != datas.pageInfo.totalPage) {
												Uri u = getUri(mCallerActivity, 
														contentId, datas.pageInfo);
												startLoadChapters(mCallerActivity, contentId,
														u);
											}
										}
									}
								}
								
							} else {
								chaptersLoader = null;
							}
						}
					});
			chaptersLoader.startLoader(urlString);
		}
	}
	
	/**
	 * True only when a track is playing, its id is non-empty, and CompareUtil.compareString
	 * accepts it against contentId.
	 */
	private boolean curPlayMusicIsExisitList(Context   mCallerActivity,final String    contentId) {
		MusicBean curPlayMusic = MusicStauts.getInstance(mCallerActivity).getCurMusic();
		if (curPlayMusic != null && !TextUtils.isEmpty(curPlayMusic.getId())) {
			if (CompareUtil.compareString(curPlayMusic.getId(),
					contentId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds the request for the page after pageinfo. With no pageinfo it asks for page 1 without
	 * totalRows. With curPage 2 and totalRows 57 it asks for currentPage 3 with totalRows 57.
	 */
	private Uri getUri(Context mCallerActivity, String contentid, PageInfo pageinfo) {
		int currentpage = 1;
		int totalrows = -1;
		if (pageinfo != null) {
			currentpage = pageinfo.curPage + 1;
			totalrows = pageinfo.totalRows;
		}
		// A pageinfo whose curPage is 0 also lands here, so totalRows is sent only from page 2 on.
		if (currentpage <= 1) {
			return UriBuilder.buildPPSUri(mCallerActivity, new BasicNameValuePair[] {
					new BasicNameValuePair("requestid", "radiobooktoc_v1"),
					new BasicNameValuePair("contentid", "" + mBookInfo.contentid),
					new BasicNameValuePair("currentPage", "" + currentpage)});
		} else {
			return UriBuilder.buildPPSUri(mCallerActivity, new BasicNameValuePair[] {
					new BasicNameValuePair("requestid", "radiobooktoc_v1"),
					new BasicNameValuePair("contentid", "" + mBookInfo.contentid),
					new BasicNameValuePair("currentPage", "" + currentpage),
					new BasicNameValuePair("totalRows", "" + totalrows)});
		}
	}

	/**
	 * Issues one HTTP request through DataLoader and parses the JSON reply into VolumnDatas. A
	 * failed request can be re-sent by the same instance.
	 */
	public class ChaptersLoader extends JsonBaseParser{
		Context                  mContext = null;
		ChapterLoadEventListener mChapterLoadEventListener= null;
		String                   mContentUrl;
		/**
		 * Counts retries for this instance only, so each page load gets at most three re-sends.
		 */
		int 					 mFailCount  = 0;
		public ChaptersLoader(Context                  context
				              , ChapterLoadEventListener listener) {
			super(context);
			this.mContext = context;
			mChapterLoadEventListener = listener;
		}

		public void startLoader(String url){
			AspLog.v(TAG, "ChaptersLoader url = " + url);
			// kept so that a failed request can be retried
			mContentUrl = url;
			DataLoader        loader   = DataLoader.getDefault(mContext);
			DefaultHttpHeaderMaker headerMaker = new DefaultHttpHeaderMaker(
					mContext);
			loader.loadUrl(url, (String) null, headerMaker, this);
		}

		/**
		 * A null reader means no body was parsed. A non-200 response is re-sent while fewer than
		 * three retries have run. Parse exceptions are recorded with code -99. The listener is
		 * still called below with null data even when a retry was started.
		 */
		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String  reason, boolean canceled) throws UniformErrorException {
			VolumnDatas result = null;
			try {
				if (reader != null) {

					result = new VolumnDatas();
					reader.readObject(result);

				} else if ((mRespCode != 200) && mFailCount < 3) {
	        		mFailCount++;
	        		AspLog.w(TAG, "ChaptersLoader fail,"+"reason="+reason+",failcount="+mFailCount);
	        		startLoader(mContentUrl);
	        		
	        	} else {
					AspLog.w(TAG, "ChaptersLoader fail,reason="+reason);
	        		
				}
				
			} catch (Exception e) {
				setError(-99,e.getMessage(),Log.getStackTraceString(e));
				e.printStackTrace();
			}
			
			// Nothing is reported once the load has been cancelled.
			if (mChapterLoadEventListener != null) {
				if (!mBeCancel) {
					if (result != null && result.volumninfolist != null) {
						mChapterLoadEventListener.onLoadCompleted(result, null, 0);
					} else {
						mChapterLoadEventListener.onLoadCompleted(null, reason, getErrorCode());
					}
				} 
			}
			
				// True only when at least one volume was parsed; a present but empty volume list
				// still goes to the listener as success.
				return (result != null && result.volumninfolist != null && result.volumninfolist.length > 0);
			
		}

	}

	public interface ChapterLoadEventListener {
		void onLoadCompleted(VolumnDatas datas, String reason, int errorCode);
	}
}
