/*
 * Binds the chapter section of a book and, for books whose type is 1, pages through the book's
 * table of contents in the background. The constructor requests the first page. ChaptersLoader
 * fetches a page, and the listener in startLoadChapters appends it to listVolumnDatas on the UI
 * thread and requests the next page until the last one arrives, which sets the flag read by
 * isAllDataLoaded. updateView binds the newest-chapter row and the directory row. The
 * chaptersLoader field ensures only one page request runs at a time.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.book.datafactory.BookDetailDataFactory;
import cn.zendarel.book.datamodule.BookInfo;
import cn.zendarel.book.datamodule.VolumnDatas;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.message.BasicNameValuePair;

import elmero.eventbus.EventBus;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.AspLog;
import elmero.util.Utils;

public class BookChapterListItemData extends AbstractListItemData {
	protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();
	Activity mCallerActivity;
	BookInfo bookInfo;
	ChaptersLoader chaptersLoader;
	public List<VolumnDatas> listVolumnDatas = null;
	/**
	 * Becomes true only after the last page has been appended, and nothing resets it.
	 */
	private AtomicBoolean allDataLoadCompleted = new AtomicBoolean(false);
	ViewDrawableLoader mImageLoader;
	/**
	 * Holds the reason given for the last failed page, or "fail" when none was given; a later
	 * successful page does not clear it.
	 */
	String mLoadFailReason;
	ListAdapter limitChapterListAdapter;
	ChapterData mHistoryChapterData;
	BookDetailDataFactory bookDetailDataFactory;
	ViewGroup chapterContainer;
	/**
	 * Kept from getView because ChaptersLoader writes its failure text into this view.
	 */
	View view;
	
	public BookChapterListItemData(
			Activity activity, 
			BookInfo book, 
			ViewDrawableLoader imageLoader,
			BookDetailDataFactory dataFactory) {
		mCallerActivity = activity;
		bookInfo = book;
		mImageLoader = imageLoader;
		mHistoryChapterData = null;
		bookDetailDataFactory = dataFactory;
		listVolumnDatas = new ArrayList<VolumnDatas>();
		// Loading starts before any view exists and only for type 1, so other types never fill
		// listVolumnDatas.
		if(bookInfo.type == 1) {
			startLoadChapters(getUri(null));
		}
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		view = LayoutInflater.from(mCallerActivity).inflate(R.layout.book_detail_chapter_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		view.setOnTouchListener(mAccidentProofClick);
		ViewGroup newchapterContainer = (ViewGroup) view.findViewById(R.id.bookchapter_newcontainer);
		ViewGroup relativeLayoutViewdirectory = (ViewGroup) view.findViewById(R.id.relativelayout_viewdirectory);
		TextView newChapterText = (TextView) view.findViewById(R.id.new_chapter_text);
		// The newest chapter label is set only when the latest volume's first chapter has a name;
		// otherwise the layout's own text stays. Names longer than 15 characters are shortened by
		// CutStr.
		if(bookInfo!=null&&bookInfo.lastupdatevolumn!=null
		        &&(bookInfo.lastupdatevolumn.chapterinfolist.length>0)
		        &&!TextUtils.isEmpty(bookInfo.lastupdatevolumn.chapterinfolist[0].chaptername)){
			newChapterText.setText("最新："+CutStr(bookInfo.lastupdatevolumn.chapterinfolist[0].chaptername, 15));
		}
		
		// Finished books hide the newest-chapter row.
		if (bookInfo.isfinished) {
		    newchapterContainer.setVisibility(View.GONE);
		}else {
			newchapterContainer.setVisibility(View.VISIBLE);
		}
		newchapterContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 // Type 1 books post the latest chapter object on the EventBus. Other types build an
			 // Item from the book and the chapter's order URL, with type set to 5, and pass it to
			 // PlayUtils.
			 if (bookInfo != null && bookInfo.lastupdatevolumn != null && bookInfo.lastupdatevolumn.chapterinfolist.length > 0) {
				if(bookInfo.type == 1) {
                        if(bookInfo != null && bookInfo.lastupdatevolumn != null &&
                                bookInfo.lastupdatevolumn.chapterinfolist.length > 0 && bookInfo.lastupdatevolumn.chapterinfolist[0] != null) {
                            EventBus.postEvent(bookInfo.lastupdatevolumn.chapterinfolist[0]);
                        }
				} else {
					final Item item = new Item();
					item.orderurl = bookInfo.lastupdatevolumn.chapterinfolist[0].orderurl;
					item.contentid = bookInfo.contentid;
					item.type = 5;
					item.iconurl = bookInfo.logourl;
					item.name = bookInfo.contentname;
					PlayUtils.doPlayAction(mCallerActivity, null, item, getUniComponentInfo());
				 }
			 }
			}
		});
		relativeLayoutViewdirectory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A statistics event is reported before the directory is handled; the numeric
				// codes are passed through as they are.
				MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
			   	 builder.setEvent(3)
			   	.setPageId(102)
			   	.setObjectId(5);
			   	MiguEvent init = builder.build();
			   	init.report();
			   	mCallerActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Utils.getRootActivity(mCallerActivity);
						// This cast requires the caller to be a ListBrowserActivity. A first
						// visible position of 0 requests tab 1, and any other position, such as 3,
						// requests tab 0.
						int tab = ((ListBrowserActivity )mCallerActivity).getAbsListView().getFirstVisiblePosition();
						if (tab == 0) {
							tab = 1;
						}else {
							tab = 0;
						}
						bookDetailDataFactory.loadChapterResultUI(tab);
					}
				});
				
			}
		});
	}

	public boolean isAllDataLoaded() {
		boolean complete = allDataLoadCompleted.get();
		AspLog.d("BookChapterListItemData", "isAllDataLoaded : " + complete);
		return complete;
	}

	/**
	 * Cuts a string to len characters plus an ellipsis. A 20-character name with len 15 keeps its
	 * first 15 characters followed by …. Shorter strings come back unchanged, and null gives an
	 * empty string.
	 */
	String CutStr(String str,int len){
	    String result="";
	    if(str!=null){
	        if(str.length()>len){
	            result=str.substring(0,len)+"…";
	        } else {
	            result=str;
	        }
	    }
	    return result;
	}
	
	void startLoadChapters(Uri uri){
		// A non-null loader means a page request is running, so later calls are ignored until the
		// callback clears the field.
		if(this.chaptersLoader == null){
			String url = uri.toString();
			this.chaptersLoader = new ChaptersLoader(mCallerActivity, new ChapterLoadEventListener() {
				
				@Override
				public void onLoadCompleted(final VolumnDatas volumndata,final String reason,int errorCode) {
					mCallerActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The field is cleared first so that the next startLoadChapters call
							// is not ignored.
							chaptersLoader =  null;
							if(volumndata != null) {
							    listVolumnDatas.add(volumndata);
								// Paging continues while curPage differs from totalPage. With
								// curPage 1 and totalPage 3, this requests page 2, then page 3,
								// then sets the flag. A page without PageInfo counts as the last.
								if( volumndata.pageInfo!=null && volumndata.pageInfo.curPage != volumndata.pageInfo.totalPage){
									startLoadChapters(getUri(volumndata.pageInfo));
								} else {
									allDataLoadCompleted.set(true);
									AspLog.d("AudioBook", "app load all chapters complete!!!");
								}
							}else{
							    // After a failure no further page is requested and the flag stays
							    // false.
							    mLoadFailReason = reason;
								if( mLoadFailReason==null){
									mLoadFailReason = "fail";
								}
							}
						}
					});
					
				}
			});
			this.chaptersLoader.startLoader(url);
		}
	}

	public interface ChapterLoadEventListener{
		public void onLoadCompleted(VolumnDatas volumndata,String reason,int errorCode);
	}
	
	public class ChaptersLoader extends JsonBaseParser {
		String mContentUrl;
		int mFailCount = 0;
		Context mContext;
		ChapterLoadEventListener mChapterLoadEventListener;

		public ChaptersLoader(Context context, ChapterLoadEventListener mChapterLoadEventListener) {
			super(context);
			mContext = context;
			this.mChapterLoadEventListener = mChapterLoadEventListener;
		}

		public void startLoader(String url) {
			// remembered so a failed load can be retried with the same url
			mContentUrl = url;
			AspLog.v(TAG,"ChaptersLoader url = " + url);
			DataLoader loader = DataLoader.getDefault(mContext);
			DefaultHttpHeaderMaker dataLoaderHelper = new DefaultHttpHeaderMaker(
					mContext);
			loader.loadUrl(url, (String) null, dataLoaderHelper, this);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String reason, boolean isCache)
				throws UniformErrorException {
			VolumnDatas volumndata = null;
			try {
				if (reader != null) {
					volumndata = new VolumnDatas();
					reader.readObject(volumndata);
				} else if(mRespCode != 200 && mFailCount < 3){
					mFailCount++;
					AspLog.w(TAG, "ChaptersLoader fail,reason="+reason+",failcount="+mFailCount);
					// The listener below is still told of a failure for this attempt, which clears
					// chaptersLoader while the retry is running.
					startLoader(mContentUrl);
				}else{
					AspLog.w(TAG, "ChaptersLoader fail,reason="+reason);
					// This relies on the view field set by getView; the text change itself is
					// posted to the UI thread.
					final TextView nodata = (TextView) view.findViewById(R.id.chapter_nodata);
					mCallerActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							nodata.setText(R.string.cartoondetail_loadingfail);
						}
					});
				}
				
			} catch (Exception e) {
				// A parse exception is recorded through setError, and the listener is still called
				// below.
				super.setError(-99, e.getMessage(),
						Log.getStackTraceString(e));
				e.printStackTrace();
			}
			// Nothing is reported once the load is cancelled. Success needs a non-null
			// volumninfolist, even an empty one, but the return value also needs at least one
			// volume.
			if(mChapterLoadEventListener != null && !mBeCancel){
				if(volumndata !=null && volumndata.volumninfolist!=null){
					mChapterLoadEventListener.onLoadCompleted(volumndata,null,0);
				}else{
					mChapterLoadEventListener.onLoadCompleted(null, reason,getErrorCode());
				}
			}
			return volumndata !=null && volumndata.volumninfolist!=null 
			&& volumndata.volumninfolist.length>0;	
		}

	}
	/**
	 * Builds the request for the page after pageInfo, or for page 1 when pageInfo is null. Page 1
	 * omits totalRows, while later pages echo it: curPage 2 with totalRows 40 gives currentPage 3
	 * and totalRows 40.
	 */
	private Uri getUri(PageInfo pageInfo){
		Uri uri;
		int currentPage=1,totalRows=-1;

		if(pageInfo!= null){
			currentPage = pageInfo.curPage+1;
			totalRows=pageInfo.totalRows;
		}
		if(currentPage > 1){
			uri = UriBuilder.buildPPSUri(mCallerActivity, new BasicNameValuePair[]{
					new BasicNameValuePair("requestid", "radiobooktoc_v1"), 
					new BasicNameValuePair("contentid", bookInfo.contentid+""), 
					new BasicNameValuePair("currentPage", currentPage+""), 
					new BasicNameValuePair("totalRows", totalRows+"")});
		}else{
			uri = UriBuilder.buildPPSUri(mCallerActivity, new BasicNameValuePair[]{
					new BasicNameValuePair("requestid", "radiobooktoc_v1"), 
					new BasicNameValuePair("contentid", bookInfo.contentid+""), 
					new BasicNameValuePair("currentPage", currentPage+"")});
		}
		
		return uri;
	}

}
