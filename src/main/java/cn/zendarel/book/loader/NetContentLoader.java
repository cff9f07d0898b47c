/*
 * Loads a chapter of an online book for the reader and makes sure the chapter is ordered before
 * its text is shown. loadContent either fetches the chapter list first through MyJsonParser, which
 * stores the first chapter's order url and calls loadContent again, or passes an item to
 * OrderVerifier with a NetContentHandler as the callback. The handler turns the ordered book data
 * into chapter info and updates the shared reading state: mReadChapter, the mAllPage cache and the
 * first and last page orders. It then posts to mhandler, or, for background loads of a
 * neighbouring chapter, stores that chapter's prepared text. cururl holds the order url in flight,
 * so cancellation and stale-result checks target the right request. The parsers retry a failed
 * request up to three times before reporting loadFial.
 */
package cn.zendarel.book.loader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zendarel.book.datamodule.ChapterData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datamodule.BookContentData;
import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.datamodule.NBookmark;
import cn.zendarel.reader.datamodule.NetGetChapterInfo;
import cn.zendarel.reader.datamodule.PageInformation;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.datamodule.ResultData;
import cn.zendarel.reader.datamodule.VolumnData;
import cn.zendarel.reader.netdata.DataActionInfo;
import cn.zendarel.reader.netdata.DataActionManager;
import cn.zendarel.reader.netdata.DataBaseManager;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.Vector;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;

import reader.framework.loader.AbstractLocalContentLoader;
import reader.framework.loader.ContentLoader;
import reader.framework.loader.ReaderHttpHead;
import reader.framework.loader.ReaderXmlParser;

public class NetContentLoader extends AbstractLocalContentLoader{
	
	private String TAG = "NetContentLoader";
	private final String Tag;
	
	private boolean mLoveBookLoading;
	/**
	 * Order url of the request in flight; cancelLoadContent cancels by it and onOrderSuccess
	 * ignores results whose item url differs from it.
	 */
	private String cururl;
	private AbstractDataParser hp;
	private MyJsonParser mChapterParser;

	private OrderVerifier mOrderVerifier;
	/**
	 * Callback for the current order request, replaced on each ordered loadContent call;
	 * cancelLoadContent marks it cancelled.
	 */
	private NetContentHandler mOrderResultHandler; 
	
	private BroadcastReceiver mLoginResultReceiver;
	
	/**
	 * The context is cast to ReadActivity here and elsewhere, so it must be a ReadActivity. Book
	 * data the activity already holds is picked up so loadContent can skip the order request.
	 */
	public NetContentLoader(Activity context, ReadChapter readchapter) {
		super(context, readchapter);
		Tag = "NetContentLoader";
		mOrderVerifier = new OrderVerifier(context);
		mBookContentData = ((ReadActivity)context).getBookContentData();
	}
	
	
	
	/**
     * 异步方式加载网络内容。
     */
    @Override
    public void loadContent() {
    	// loadType 1 reports to the manual listener and any other value to the auto listener; the
    	// same split is used for failures below.
    	if(loadType == 1) {
    		mManuactionListener.preLoad();
    	} else {
    		mAutoactionListener.preLoad();
    	}
    
        // Without an order url the chapter is not known yet, so the chapter list is fetched first;
        // MyJsonParser fills in the order url and calls back into loadContent, which then takes
        // the order branch.
        if(TextUtils.isEmpty(mReadChapter.mOrderUrl)) {
        	mChapterParser = new MyJsonParser(mContext);
        	loadChapter();
        } else {
	    	mOrderResultHandler = new NetContentHandler(loadType, mChangePageMode);
	    	// This path only runs before a chapter has been parsed, because a successful parse
	    	// sets mCurrentNetGetChapterInfo and later calls go to OrderVerifier.
	    	if(mBookContentData != null && mCurrentNetGetChapterInfo == null) {
	    		//说明已经订购过并且订购数据已有，只要再解析就行
	    		Bundle bundle = new Bundle();
	    		OrderResult result = new OrderResult();
	    		result.bookdata = mBookContentData;
	    		// The result is packed into a bundle because onOrderSuccess reads its input only
	    		// through IntentUtil.
	    		IntentUtil.setOrderResult(bundle, result, true);
	    		mOrderResultHandler.onOrderSuccess(bundle);
	    	} else {
		    	Item ite = new Item();
		    	// Set before the request so that onOrderSuccess can match the returned item
		    	// against it.
		    	cururl = mReadChapter.mOrderUrl;
		    	ite.orderurl = cururl;
		    	ite.type = 5;
		    	ite.name = mReadChapter.mBookName;
		    	ite.iconurl = mReadChapter.mLogoUrl;
		    	// Background loads (loadType 0) ask for no order toast.
		    	if(loadType == 0){
		    		ite.showOrderToast = false;
		    	}
		    	mOrderVerifier.ensureOrder4Using(1, ite, mOrderResultHandler);
	    	}
        }
       
    }
    
    /**
     * Sends the same order request as loadContent, but without the toast flag and reusing the
     * existing mOrderResultHandler; NetContentParser calls it on retry.
     */
    private void retryloadcontent() {

    	Item ite = new Item();
		cururl = mReadChapter.mOrderUrl;
    	ite.orderurl = cururl;
    	ite.type = 5;
    	ite.iconurl = mReadChapter.mLogoUrl;
    	ite.name = mReadChapter.mBookName;
    	mOrderVerifier.ensureOrder4Using(1, ite, mOrderResultHandler);
    
    }
    
	@Override
	public void cancelLoadContent() {
		// Cancels the pending download by url and marks the order handler as cancelled, so
		// callbacks that arrive later stop at their mBeCancel checks.
		DataLoader.getDefault(mContext).cancel(cururl, (String) null);
		AspLog.v(TAG, "取消"+cururl+"的加载");
		if(mOrderResultHandler != null) {
			mOrderResultHandler.cancel();
		}
	}
    
	@Override
	protected void loadChapter() {
		// The chapter list for the content id is delivered to mChapterParser, so that parser must
		// already exist; loadContent creates it before calling here.
		DataActionInfo RequestDataActionInfo = DataActionManager.getInstance(mContext.getApplicationContext())
				.getActionGetChapterList(mReadChapter.mContentId);
		DataLoader.getDefault(mContext).loadUrl(RequestDataActionInfo.mUrl, (String) null, new ReaderHttpHead(RequestDataActionInfo.mHeaderlist), mChapterParser);
	}
	
	/**
	 * @return 获取书签
	 */
	@Override
	protected NBookmark getBookMark() {
		// Needs mCurrentNetGetChapterInfo to be set. The position is the offset of the page whose
		// order equals the activity's current page; if several pages match, the last one wins, and
		// if none match, it keeps its default.
		NBookmark bookmark = new NBookmark();
		
        bookmark.contentID = mReadChapter.mContentId;
        bookmark.chapterID = mCurrentNetGetChapterInfo.chapterID;
        
		for(PageInformation page : mCurrentNetGetChapterInfo.PageList) {
            if(page.order == ((ReadActivity)mContext).getCurrentPageOrder()) {
                bookmark.position = page.offset;
            }
        } 
		return bookmark;
	}


	@Override
	public boolean canPresent() {
		// True only when the current chapter has isFinished 1 and contentChargeMode 1.
		if(mCurrentNetGetChapterInfo != null && mCurrentNetGetChapterInfo.isFinished == 1 &&
				mCurrentNetGetChapterInfo.contentChargeMode == 1){
			return true;
		}
		return false;
	}
	

	@Override
	protected void setPrePageUrl() {
		super.setPrePageUrl();
	}

	@Override
	protected void setNextPageUrl() {
		super.setNextPageUrl();
	}

	@Override
	protected void setPreChapterUrl() {
		super.setPreChapterUrl();
		// After the base class moves back a chapter, the order url is replaced with the previous
		// chapter's, so the next loadContent orders that chapter; PrevChapter must not be null.
		mReadChapter.mOrderUrl = mCurrentNetGetChapterInfo.PrevChapter.orderurl;
	}

	@Override
	protected void setNextChapterUrl() {
		super.setNextChapterUrl();
		// Same as above for the following chapter; NextChapter must not be null.
		mReadChapter.mOrderUrl = mCurrentNetGetChapterInfo.NextChapter.orderurl;
	}

	@Override
	public boolean ifShowMiddleController() {
		return true;
	}
	
	@Override
	public Intent getChapterIntent() {
		LaunchUtil lu = new LaunchUtil(mContext);
		String bookId = mReadChapter.mContentId;

		UniComponentInfo component = new UniComponentInfo(-1);
		IntentUtil.setUniComponentInfo(new Bundle(), component);
		// Opens the table of contents for this book; the content id goes both in the uri and as an
		// extra, and isreadpluginlaunch marks a launch from the reader.
		Intent mIntent = lu.getLaunchIntent("", "miguhui://book_chapter?requestid=booktoc_v1&contentid=" + mReadChapter.mContentId, null, true);
		mIntent.putExtra("isreadpluginlaunch", true);
		mIntent.putExtra("contentid", bookId);
		return mIntent;
	}
	
	private boolean mSmsStatusQuerying;
	private ResultData mSmsOrderResult;
	private SmsOrderStatusParser mSmsOrderParser;
	private BookContentData mBookContentData;
	/**
	 * Skips the call while a query is running, or once a stored result has a code other than 100.
	 * Example: after a result with code 1 is stored, no further queries are sent.
	 */
	private void querySmsOrderStatus() {
		if(mSmsStatusQuerying || (mSmsOrderResult != null && mSmsOrderResult.resultCode != 100)) {
			return;
		}
		
		mSmsStatusQuerying = true;
		
		DataActionInfo RequestDataActionInfo = DataActionManager.getInstance(mContext.getApplicationContext())
				.getQuerySmsOrderStatus(mReadChapter.mContentId);
		// Created once and reused, so its fail counter persists across retries.
		if(mSmsOrderParser == null) {
			mSmsOrderParser = new SmsOrderStatusParser(mContext);
		}
		DataLoader.getDefault(mContext).loadUrl(RequestDataActionInfo.mUrl, (String) null, new ReaderHttpHead(RequestDataActionInfo.mHeaderlist), mSmsOrderParser);
	}
	
	@Override
	protected void doLastChapter() {
		// The toast is suppressed when the activity reports isFirst, or when the chapter is
		// unfinished (isFinished 0) and the SMS result code is 1. Example: isFinished 0 with code
		// 1 gives no toast, while isFinished 1 always gives the toast.
		if(!((ReadActivity)mContext).isFirst && (mCurrentNetGetChapterInfo == null
				|| mCurrentNetGetChapterInfo.isFinished != 0 || mSmsOrderResult == null
				|| mSmsOrderResult.resultCode != 1)) {
			Toast.makeText(mContext, "已经是最后一章", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reads the SMS order status response into mSmsOrderResult; querySmsOrderStatus and
	 * doLastChapter read that field.
	 */
	private final  class SmsOrderStatusParser extends JsonBaseParser{
		
        final int MAX_FAIL_COUNT = 3;
        private int mFailCount = 0;

		public SmsOrderStatusParser(Context ctx) {
			super(ctx);
		}
		
		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String lastText, boolean cache) throws UniformErrorException {
			boolean success = false;
			// A new object replaces the old result before reading, so a failed read leaves an
			// unfilled result in place.
			mSmsOrderResult = new ResultData();
			try {
				if(reader != null) {
					reader.readObject(mSmsOrderResult);
					success = true;
				} 
			
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The flag is cleared before any retry so that querySmsOrderStatus does not stop at
			// its in-progress check. Up to three retries are sent, and then the counter resets.
			mSmsStatusQuerying = false;	
			if(!success && mFailCount < MAX_FAIL_COUNT) {
				mFailCount++;
				querySmsOrderStatus();
			} else {
				mFailCount = 0;
			}
			
			return false;
		}
	}
	
	
	//---------------------------------------------------------------------------------------------------------------------	
	private final class NetContentParser extends ReaderXmlParser implements ContentLoader.ParseResult {
		 
        final int MAX_FAIL_COUNT = 3;
        private int mFailCount = 0;
        
        private int mOwnLoadType;
        private int mOwnChangePageMode;
		
		public NetContentParser(Context ctx, int loadType, int changePageMode) {
			super(ctx);
			
			mOwnLoadType = loadType;
			mOwnChangePageMode = changePageMode;
		}

		@Override
		public int getLoadType() {
			return mOwnLoadType;
		}
		@Override
		public int getChangePageMode() {
			return mOwnChangePageMode;
		}
		@Override
		public boolean getIsStop() {
			return mBeCancel;
		}		
		
		@Override
		protected boolean doParser(String lastText, String defaultError, boolean cache) {
	
			if(getOrginalUrl().equals(cururl)) {
				try {
				    if(mResultCode==0) {
				    	if(lastText!=null) {
					    	// A chapter switch with loadType 0 is a background preload of a
					    	// neighbour and is handled after this block; every other case replaces
					    	// the current chapter.
					    	if((mOwnChangePageMode != ReadActivity.sNextChapter &&
					    		mOwnChangePageMode != ReadActivity.sPreChapter) || mOwnLoadType != 0){
				        		NetGetChapterInfo info = DataBaseManager.getInstance(NetContentLoader.this.mContext.getApplicationContext()).explainGetChapterInfo(lastText);
					        	 
				        		// Cancellation is checked after the parse and again before the
				        		// handler is notified, so a cancelled load never updates the
				        		// visible chapter.
				        		if(mBeCancel) {
				        			mAutoactionListener.cancelLoad();
				        			return false;
				        		}
				        		
				        		mCurrentNetGetChapterInfo = info;
				        		int order = mCurrentNetGetChapterInfo.pageOrder;
				        		mReadChapter.mPageOrder = mCurrentNetGetChapterInfo.pageOrder;
				        		mReadChapter.mChapterId = mCurrentNetGetChapterInfo.chapterID;
		        				// The reading position becomes the offset of the page matching the
		        				// chapter's pageOrder.
		        				for(PageInformation page : mCurrentNetGetChapterInfo.PageList) {
		        					if(page.order == order) {
		        						mReadChapter.mPostion = page.offset;
		        					}
		        				} 
		        				mReadChapter.mChapterName = mCurrentNetGetChapterInfo.chapterName;
		        				
				        		// The page mode decides how the page cache grows. The next page
				        		// extends the last order and the previous page extends the first.
				        		// A chapter switch resets the cache to one page; for example,
				        		// switching to a chapter at page order 3 gives first = last = 3
				        		// and an mAllPage holding only 3.
				        		if(mOwnChangePageMode == ReadActivity.sNextPage) {
				        			mLastPageOrder = order;
				        			mAllPage.put(order, mCurrentNetGetChapterInfo);
				        		} else if(mOwnChangePageMode == ReadActivity.sPrePage) {
				        			mFirstPageOrder = order;
				        			mAllPage.put(order, mCurrentNetGetChapterInfo);
				        		} else if(mOwnChangePageMode == ReadActivity.sPreChapter ||
					    			  mOwnChangePageMode == ReadActivity.sNextChapter) {
				        			mFirstPageOrder = order;
				        			mLastPageOrder = order;
				        			mAllPage.clear();
				        			mAllPage.put(order, mCurrentNetGetChapterInfo);			        			
				        		}
				        		
				        		// After a manual chapter switch, the preloaded neighbour on the
				        		// far side is marked not loaded so it is fetched again for the new
				        		// chapter.
				        		if(mOwnLoadType == 1) {
				       				if(mOwnChangePageMode == ReadActivity.sPreChapter) {
				       					mIfNextChapterLoaded = false;
				       				}
				       				if(mOwnChangePageMode == ReadActivity.sNextChapter) {
				       					mIfPreChapterLoaded = false;
				       				}
				        		} 
				        		
				        		if(mBeCancel) {
				        			mAutoactionListener.cancelLoad();
				        			return false;
				        		}
				        		
				        		// Once every page of the chapter is cached, the activity is told
				        		// the chapter is complete.
				        		if(mAllPage.size() == getCurChapterTotalPage()) {
				        			((ReadActivity)NetContentLoader.this.mContext).setComplete(true);
				        		}
				        		
				            	// The handler receives this object as a ParseResult and reads the
				            	// load type, page mode and stop flag from it.
				            	Message msg = Message.obtain();
				                msg.what=0;
				                msg.obj=this;
				                mhandler.sendMessage(msg);
				                
				                AspLog.v(NetContentLoader.this.TAG,"data_end");
				        		
				        		AspLog.v(NetContentLoader.this.TAG,"data="+mCurrentNetGetChapterInfo.content);
				                
					        	// At an unfinished book's last available chapter, the SMS order
					        	// status is queried; doLastChapter uses the result.
					        	if(!haveNextChapter() && mCurrentNetGetChapterInfo != null && mCurrentNetGetChapterInfo.isFinished == 0) {
					        		querySmsOrderStatus();
					        	}
					        	return true;
					    	}
					    	
					    	// preloading the neighbouring chapter in the background
					    	NetGetChapterInfo info = DataBaseManager.getInstance(NetContentLoader.this.mContext.getApplicationContext()).explainGetChapterInfo(lastText);
					    	
					    	if(mBeCancel) {
					    		mAutoactionListener.cancelLoad();
					    		return false;
					    	}
					    	
					    	if(mOwnChangePageMode == ReadActivity.sNextChapter) {
					    		mNextNetGetChapterInfo = info;
					    		// The text is prepared now and the loaded flag set, so a later
					    		// switch to this chapter can use it without another request.
					    		mNextNetGetChapterInfo.parseContent = documentAsText(mNextNetGetChapterInfo);
					    		mIfNextChapterLoaded = true;
					    		mAutoactionListener.loadSuccess(mOwnChangePageMode, mNextNetGetChapterInfo.parseContent, mBeCancel);
					    	} else {
					    		mPreNetGetChapterInfo = info;
					    		mPreNetGetChapterInfo.parseContent = documentAsText(mPreNetGetChapterInfo);
					    		mIfPreChapterLoaded = true;
					    		mAutoactionListener.loadSuccess(mOwnChangePageMode, mPreNetGetChapterInfo.parseContent, mBeCancel);
					    	}
					    	return true;
				    	}
				    }  else if(mResultCode == 2016) {
				    	if(mBeCancel) {
							mAutoactionListener.cancelLoad();
							return false;
						}
				    	
				    	if(lastText != null) {
				    		if(mOwnLoadType == 1) {
				    			mManuactionListener.orderBook(lastText);
				    		} else {
				    			mAutoactionListener.orderBook(lastText);
				    		}
				    	}
				    	
				    	return false;
				     }
				 } catch(Exception e) {
					 if(mBeCancel) {
						mAutoactionListener.cancelLoad();
						return false;
					 }
					if(TextUtils.isEmpty(defaultError)) {
						defaultError = "解析xml数据出错";
					}
					// Any parse exception is recorded as error 300, with the given message or a
					// default one.
					setError(300, defaultError, Log.getStackTraceString(new Exception("json")));
					 AspLog.e(NetContentLoader.this.TAG,"error msg=",e);
				}
				
				// Also reached when the result code is neither 0 nor 2016, or when the text is
				// null; a generic error 300 is set if none was recorded.
				if(getErrorCode() == 0) {
					if(TextUtils.isEmpty(defaultError)) {
						defaultError = "解析xml数据出错";
					}
					setError(300, defaultError, Log.getStackTraceString(new Exception("json")));
				}
				
	        	// Retries go through retryloadcontent, which means OrderVerifier, at most three
	        	// times; on the next failure the counter resets and loadFial is reported unless
	        	// the load was cancelled.
	        	if(!TextUtils.isEmpty(getErrorString()) && mFailCount < MAX_FAIL_COUNT) {
	        		mFailCount++;
	        		retryloadcontent();
	        	} else {
	        		mFailCount = 0;
	        		if(!mBeCancel) {
	        			if(mOwnLoadType == 1) {
		        			mManuactionListener.loadFial(getErrorCode(), getErrorString());
		        		} else {
		        			mAutoactionListener.loadFial(getErrorCode(), getErrorString());
		        		}
	        		}
	        	}
			} else {
				if(mOwnLoadType == 0 && TextUtils.isEmpty(getErrorString())) {
					mAutoactionListener.loadFial(getErrorCode(), getErrorString());
				}
			}
			return false;
		}

	
	}; //NetContentParser
	
	/**
	 * Parses the chapter list and takes the first chapter of the first volume; any other volumes
	 * or chapters are ignored.
	 */
	private class MyJsonParser extends JsonBaseParser {
        final int MAX_FAIL_COUNT = 3;
        private int mFailCount = 0;

		public MyJsonParser(Context ctx) {
			super(ctx);
		}
		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String reserve, boolean cache) 
		{
			boolean loaded = true;
			int errCode = getErrorCode();
			Vector<Object> poNodes = new Vector<Object>();
			boolean sucess = false;
			// Parsing happens only when no error code is set and the reserve text is empty;
			// otherwise the request counts as failed and is retried.
			if(errCode == 0 && TextUtils.isEmpty(reserve))
			{
				try {		
					
					ChapterData chapterData = new ChapterData();
					reader.readObject(chapterData);
					ChapterInfo chapterinfo = null;
					if(chapterData.volumnInfoList != null && chapterData.volumnInfoList.length > 0) {
						VolumnData voulumn = chapterData.volumnInfoList[0];
						if(voulumn.chapterinfolist != null && voulumn.chapterinfolist.length > 0) {
							chapterinfo = voulumn.chapterinfolist[0];
						}
					}
					
					// Storing the order url before calling loadContent sends the next pass down
					// the order branch.
					if(chapterinfo != null) {
						mReadChapter.mChapterId = chapterinfo.chapterid;
						mReadChapter.mOrderUrl = chapterinfo.orderurl;
			        	loadContent();
			        	sucess = true;
					} else {
						// With no chapter found, the message travels in reserve, so it is what
						// loadFial reports once the retries run out.
						reserve = "获取章节数据失败，无法读书！";
						loaded = false;
						sucess = false;
					}
					
					if(mBeCancel) {
						// On cancel, the response code is reset and only completion is reported,
						// with no failure.
						mRespCode = 0;
						mManuactionListener.loadChapterComplete();
						return false;
					}
				} catch(Exception e) {
					// An exception with no earlier error code is reported as -300, with the
					// exception text as the message.
					if(errCode == 0){
						errCode = -300;
					}
					reserve = e.toString();
					loaded = false;
				}
			} else {
				loaded = false;
			}
			
			// The chapter list request is retried up to three times. A success also lands in the
			// else branch, which resets the counter and calls loadChapterComplete, reporting
			// loadFial only when reserve is non-null.
			if(!loaded && mFailCount < MAX_FAIL_COUNT) {
				mFailCount++;
				loadChapter();
				sucess = false;
			} else {
				mFailCount = 0;
				if(reserve != null && poNodes.size() == 0) {
					mManuactionListener.loadFial(errCode, reserve);
				}
				mManuactionListener.loadChapterComplete();
			}
			return sucess;			
		}
	};
	
	/**
	 * Order callback from OrderVerifier; it applies OrderResult.bookdata the same way
	 * NetContentParser applies a parsed response, with its own cancel flag set by cancel().
	 */
	private final class NetContentHandler implements OrderResultHandler, ContentLoader.ParseResult {
		 
        final int MAX_FAIL_COUNT = 3;
        private int mFailCount = 0;
        
        private int mOwnLoadType;
        private int mOwnChangePageMode;
        private boolean mBeCancel;
        
        
		public NetContentHandler(int loadType, int changePageMode) {
			
			mOwnLoadType = loadType;
			mOwnChangePageMode = changePageMode;
		}

		@Override
		public int getLoadType() {
			return mOwnLoadType;
		}
		@Override
		public int getChangePageMode() {
			return mOwnChangePageMode;
		}
		@Override
		public boolean getIsStop() {
			return mBeCancel;
		}		

		@Override
		public void onOrderSuccess(Bundle bundle) {
			Item ite = IntentUtil.getGoodsItem(bundle);
			// A result for an order url other than cururl is dropped.
			if(cururl != null && !ite.orderurl.equals(cururl)) {
				// result belongs to an order url that is no longer being loaded
				return ;
			}
			OrderResult orderResult = IntentUtil.getOrderResult(bundle, true);
			if(orderResult != null && orderResult.bookdata != null)
			{
		    	// The neighbour chapter ids and order urls from the chapter link are copied into
		    	// the book data before transformData converts it.
		    	if(orderResult.charpterlink != null){
		    		orderResult.bookdata.precharpterid = orderResult.charpterlink.precharpterid;
		    		orderResult.bookdata.preorderurl = orderResult.charpterlink.preorderurl;
		    		orderResult.bookdata.nextcharpterid = orderResult.charpterlink.nextcharpterid;
		    		orderResult.bookdata.nextorderurl = orderResult.charpterlink.nextorderurl;
		    	}
	        	// The same split as in NetContentParser: background chapter preloads are handled
	        	// in the else branch.
	        	if((mOwnChangePageMode != ReadActivity.sNextChapter &&
	    			  mOwnChangePageMode != ReadActivity.sPreChapter) || mOwnLoadType != 0){
	        		NetGetChapterInfo info = orderResult.bookdata.transformData();
		        	 
	        		if(mBeCancel) {
	        			mAutoactionListener.cancelLoad();
	        			return;
	        		}
	        		
	        		mCurrentNetGetChapterInfo = info;
	        		int order = mCurrentNetGetChapterInfo.pageOrder;
	        		mReadChapter.mPageOrder = mCurrentNetGetChapterInfo.pageOrder;
	        		mReadChapter.mChapterId = mCurrentNetGetChapterInfo.chapterID;
    				for(PageInformation page : mCurrentNetGetChapterInfo.PageList) {
    					if(page.order == order) {
    						mReadChapter.mPostion = page.offset;
    					}
    				} 
    				mReadChapter.mChapterName = mCurrentNetGetChapterInfo.chapterName;
    				
	        		if(mOwnChangePageMode == ReadActivity.sNextPage) {
	        			mLastPageOrder = order;
	        			mAllPage.put(order, mCurrentNetGetChapterInfo);
	        		} else if(mOwnChangePageMode == ReadActivity.sPrePage) {
	        			mFirstPageOrder = order;
	        			mAllPage.put(order, mCurrentNetGetChapterInfo);
	        		} else if(mOwnChangePageMode == ReadActivity.sPreChapter ||
		    			  mOwnChangePageMode == ReadActivity.sNextChapter) {
	        			mFirstPageOrder = order;
	        			mLastPageOrder = order;
	        			mAllPage.clear();
	        			mAllPage.put(order, mCurrentNetGetChapterInfo);			        			
	        		}
	        		
	        		if(mOwnLoadType == 1) {
	       				if(mOwnChangePageMode == ReadActivity.sPreChapter) {
	       					mIfNextChapterLoaded = false;
	       				}
	       				if(mOwnChangePageMode == ReadActivity.sNextChapter) {
	       					mIfPreChapterLoaded = false;
	       				}
	        		} 
	        		
	        		if(mBeCancel) {
	        			mAutoactionListener.cancelLoad();
	        			return;
	        		}
	        		
	        		if(mAllPage.size() == getCurChapterTotalPage()) {
	        			((ReadActivity)mContext).setComplete(true);
	        		}
	        		
	            	Message msg = Message.obtain();
	                msg.what=0;
	                msg.obj=this;
	                mhandler.sendMessage(msg);
	                
	                AspLog.v(TAG,"data_end");
	        		
	        		AspLog.v(TAG,"data="+mCurrentNetGetChapterInfo.content);
	                
		        	// The end-of-book SMS status check is triggered here too, as in
		        	// NetContentParser.
		        	if(!haveNextChapter() && mCurrentNetGetChapterInfo != null && mCurrentNetGetChapterInfo.isFinished == 0) {
		        		querySmsOrderStatus();
		        	}
		    	} else {
		    		// preloading the neighbouring chapter in the background
		    		NetGetChapterInfo info = orderResult.bookdata.transformData();
		    		
		    		if(mBeCancel) {
		    			mAutoactionListener.cancelLoad();
		    			return;
		    		}
		    		
		    		if(mOwnChangePageMode == ReadActivity.sNextChapter) {
		    			mNextNetGetChapterInfo = info;
		    			mNextNetGetChapterInfo.parseContent = documentAsText(mNextNetGetChapterInfo);
		    			mIfNextChapterLoaded = true;
		    			mAutoactionListener.loadSuccess(mOwnChangePageMode, mNextNetGetChapterInfo.parseContent, mBeCancel);
		    		} else {
		    			mPreNetGetChapterInfo = info;
		    			mPreNetGetChapterInfo.parseContent = documentAsText(mPreNetGetChapterInfo);
		    			mIfPreChapterLoaded = true;
		    			mAutoactionListener.loadSuccess(mOwnChangePageMode, mPreNetGetChapterInfo.parseContent, mBeCancel);
		    		}
		    	}
			} else {
				// A missing result or missing book data is reported as an order failure.
				onOrderFail(bundle);
			}
			
		}

		@Override
		public void onOrderFail(Bundle bundle) {
			// Uses the result's error message if present, otherwise a default text; the failure is
			// reported with code -100 unless the handler was cancelled.
			OrderResult orderResult = IntentUtil.getOrderResult(bundle, true);
			String error = "订购失败";
			if(orderResult != null && !TextUtils.isEmpty(orderResult.errorMessage)) {
				error = orderResult.errorMessage;				
			}
			
			if(!mBeCancel) {
				if(mOwnLoadType == 1) {
        			mManuactionListener.loadFial(-100, error);
        		} else {
        			mAutoactionListener.loadFial(-100, error);
        		}
			}	
		}
		
		/**
		 * Only sets the flag; callbacks already running notice it at their next mBeCancel check.
		 */
		public void cancel() {
			mBeCancel = true;
		}
		
	};
	
}
