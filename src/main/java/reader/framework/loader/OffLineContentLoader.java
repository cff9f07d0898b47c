/*
 * Loads pages of an offline-downloaded EPUB book on a background thread and hands each page's text
 * to the reader screen. getThread creates a ChapterLoadThread from mReadChapter's chapter id and
 * page order. The thread finds the chapter's navigation point, either from an OffLineChapter
 * parsed from the book's chapter list file or from per-chapter cache files, and then reads the
 * page's file under the book's oebps folder. The result becomes the current, previous or next
 * chapter info and is posted to the handler or reported through the auto or manual listener. If a
 * file is missing, a dialog lets the user reopen the book online or delete the offline copy.
 */
package reader.framework.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datafactory.OfflineBookChapterDataLoader;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.NChapterInfo;
import cn.zendarel.reader.datamodule.NavPoint;
import cn.zendarel.reader.datamodule.NetGetChapterInfo;
import cn.zendarel.reader.datamodule.OffLineChapter;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.netdata.DataBaseManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.Utils;

public class OffLineContentLoader extends EpubContentLoader {
	/**
	 * Set once the damaged-file dialog has been shown; while it is true, AddSystemBookMark does
	 * nothing.
	 */
	private boolean mIsBadingFile;
	/**
	 * Chapter id of the last requested page; a matching id lets a load reuse mCurPoint, and
	 * isCommonPage compares against it.
	 */
	private String mCurChapterId;
	public static String TAG="OffLineContentLoader";
	
	
	public OffLineContentLoader(Activity context, ReadChapter readChapter) {
		super(context, readChapter);
	}
	/**
	 * Loads one page, given by chapter id and page order; loadType 1 reports through the manual
	 * listener, and any other value through the auto listener.
	 */
	final class ChapterLoadThread extends MyThread implements ContentLoader.ParseResult {
		private int loadType;
		private int changePageMode;
		private String chapterId;
		private int pageOrder;

		public ChapterLoadThread(int loadType, int changePageMode,
				String chapterId, int pageOrder) {
			this.loadType = loadType;
			this.changePageMode = changePageMode;
			this.chapterId = chapterId;
			this.pageOrder = pageOrder;

		}

		@Override
		public boolean isCommonPage() {
			// True only while this thread's chapter and page are still the loader's current ones,
			// so a request that a later one has replaced delivers nothing.
			return mCurChapterId.equals(chapterId) && mCurPageOrder == pageOrder;
		}

		@Override
		public void run() {
			super.run();
            FileInputStream fis = null;
		    try {
		    	if (loadType != 1) {
					mAutoactionListener.preLoad();
				} else {
					mManuactionListener.preLoad();
				}
			    boolean pointCacheExist = isPointCacheExist(mReadChapter.mContentId, mReadChapter.mChapterId); // 存放章节信息文件是否已经存在
			    // Only when there is no cache file and no parsed OffLineChapter yet is the whole
			    // chapter list file read and parsed; later loads reuse mOffLineChapter.
			    if(!pointCacheExist&& mOffLineChapter == null)
			    {	  
				    File file = new File(GlobalData.getOffLineBookChapterPath(mReadChapter));
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					fis = new FileInputStream(file);
					// Copies in blocks of 10240 bytes until read returns -1 at end of file.
					byte[] buf = new byte[10240];
					int len = -1;
					while ((len = fis.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}				
					//此时存入bookinfopath
					file = new File(GlobalData.getOffLineBookInfoPath(mReadChapter.mContentId));
					// The parsed chapter info is saved to the book info path only if that path
					// already exists.
					boolean iscreate = false;
					if(file.exists()){
						iscreate =true;
					}
					AspLog.d(TAG, "bookinfofile = "+file.getAbsolutePath()+", iscreate = "+iscreate);
					
					// The chapter list bytes are decoded as UTF-8 and turned into an
					// OffLineChapter bean by DataBaseManager.
					mOffLineChapter = (OffLineChapter) DataBaseManager
							.getInstance(mContext).getBeanByData(
									OffLineChapter.class.getName(),
									new String(bos.toByteArray(), "utf-8"));				

					if(iscreate)
					{
						AspLog.d(TAG, "saveChapterInfo = "+file.getAbsolutePath());
						mOffLineChapter.saveChapterInfo(file.getAbsolutePath());
					}

				    if(Utils.isEmpty(chapterId)){ // 如果章节id为空，取第一章id
				    	mReadChapter.mChapterId = mOffLineChapter.getFirstChapterId();
				    	chapterId =  mOffLineChapter.getFirstChapterId();
					}
				}
			    
			    // The navigation point is looked up only when the chapter changes; for the same
			    // chapter the mCurPoint from the earlier load is reused.
			    if (!chapterId
						.equalsIgnoreCase(mCurChapterId)) {
				    if(mOffLineChapter != null){ // 此时为读完整EPUB城市，生成文件
					    mCurPoint = mOffLineChapter
						.getChapterInfoByChapterId(chapterId);
					    if(!pointCacheExist)
					    {	
					        // The cache file name is the book info path followed by the chapter
					        // id, so later runs can load the point through getPointByPath without
					        // parsing the whole list.
					        Utils.writeFile(mCurPoint.toBytes(), GlobalData.getOffLineBookInfoPath(mReadChapter.mContentId)+chapterId);
					    }				   
				    }
				    else
				    	mCurPoint = getPointByPath(mReadChapter.mContentId, chapterId);
			    }

				// Recorded before the page file is read, so a newer request that overwrites these
				// makes this thread's isCommonPage checks fail.
				mCurChapterId = chapterId;
				mCurPageOrder = pageOrder;

				NetGetChapterInfo chapterInfo = new NetGetChapterInfo();
				chapterInfo.chapterName = mCurPoint.navLabel;
				chapterInfo.chapterID = mCurPoint.id;
				chapterInfo.chapterOrder = mCurPoint.playOrder;
				// totalPage is the number of content entries; pageOrder indexes that list, so an
				// order outside 0 to size-1 throws at the lookup below and ends in the generic
				// failure branch.
				chapterInfo.totalPage = mCurPoint.content.size();
				chapterInfo.pageOrder = pageOrder;
				if (mCurPoint.prePoint != null) {
					chapterInfo.PrevChapter = new NChapterInfo();
					chapterInfo.PrevChapter.chapterID = mCurPoint.prePoint.id;
				}
				if (mCurPoint.nextPoint != null) {
					chapterInfo.NextChapter = new NChapterInfo();
					chapterInfo.NextChapter.chapterID = mCurPoint.nextPoint.id;
				}
				// Page paths are resolved relative to the book's base path plus "/oebps/".
				String string = GlobalData.getOffLineBookBasePath(mReadChapter)
						+ "/oebps/";
				String path = mCurPoint.content.get(pageOrder).src;
				File chapterFile = new File(FileUtil.combine(string, path));
				// Closes the chapter list stream, if one was opened, before fis is reused for the
				// page file.
				if (fis != null){
					try {
					  	fis.close();
					  } catch (Exception e) {
					}
				}
				fis = new FileInputStream(chapterFile);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
				byte[] buf = new byte[10240];
				int len = -1;
				while ((len = fis.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				chapterInfo.content = new String(bos.toByteArray(), "utf-8");
			
				// Automatic loads of a neighbouring chapter are prefetches: the result goes to the
				// next or previous chapter slot, not to the current page.
				if ((changePageMode == ReadActivity.sNextChapter
						|| changePageMode == ReadActivity.sPreChapter)
						&& loadType == 0) {
					// mIsStop is checked before and after documentAsText, so a cancelled load
					// reports cancelLoad instead of success.
					if(mIsStop){
						
						mAutoactionListener.cancelLoad();
						return;
					}
					// 只做自动加载时填入预加载章节信息
					if (isCommonPage()) {

						if (changePageMode == ReadActivity.sNextChapter) {
							mNextNetGetChapterInfo = chapterInfo;
							mNextNetGetChapterInfo.parseContent = documentAsText(mNextNetGetChapterInfo);
							if(mIsStop){
								
								mAutoactionListener.cancelLoad();
								return;
							}
							mIfNextChapterLoaded = true;

						} else {
							mPreNetGetChapterInfo = chapterInfo;
							mPreNetGetChapterInfo.parseContent = documentAsText(mPreNetGetChapterInfo);
							if(mIsStop){
								
								mAutoactionListener.cancelLoad();
								return;
							}
							mIfPreChapterLoaded = true;

						}
						mAutoactionListener.loadSuccess(changePageMode,"",mIsStop);
					}
				} else {
					// Page turns, and any manual load, make the result the current page.
					if(mIsStop){
						if (loadType == 0) {
							mAutoactionListener.cancelLoad();
						} else {
							mManuactionListener.cancelLoad();
						}
						return;
					}
					if (isCommonPage()) {
						mCurrentNetGetChapterInfo = chapterInfo;

						int pageorder = mCurrentNetGetChapterInfo.pageOrder;

						mReadChapter.mChapterId = mCurrentNetGetChapterInfo.chapterID;
						mReadChapter.chapterOrder = mCurrentNetGetChapterInfo.chapterOrder;
						mReadChapter.mChapterName = mCurrentNetGetChapterInfo.chapterName;

						// mAllPage is keyed by page order. For example, with pages 2 to 4 loaded,
						// a next-page load of page 5 sets mLastPageOrder to 5 and the map holds 2
						// to 5; a chapter jump resets the map to the one new page.
						if (changePageMode == ReadActivity.sNextPage) {

							mLastPageOrder = pageorder;
							mAllPage.put(pageorder, mCurrentNetGetChapterInfo);

						} else if (changePageMode == ReadActivity.sPrePage) {

							mFirstPageOrder = pageorder;
							mAllPage.put(pageorder, mCurrentNetGetChapterInfo);
						} else if (changePageMode == ReadActivity.sPreChapter
								|| changePageMode == ReadActivity.sNextChapter) {
							mFirstPageOrder = pageorder;
							mLastPageOrder = pageorder;
							mAllPage.clear();
							mAllPage.put(pageorder, mCurrentNetGetChapterInfo);

						} 	
						// After a manual chapter jump, the neighbour prefetched on the far side no
						// longer borders the new chapter, so its loaded flag is cleared.
						if (loadType == 1) {
							if(changePageMode== ReadActivity.sPreChapter)
					         mIfNextChapterLoaded = false;
							if(changePageMode==ReadActivity.sNextChapter)
							 mIfPreChapterLoaded = false;
						}					
						if(mIsStop){
							if (loadType == 0) {
								mAutoactionListener.cancelLoad();
							} else {
								mManuactionListener.cancelLoad();
							}
							return;
						} else {

							// Once every page of the chapter is in mAllPage, the activity is
							// marked complete.
							if(mAllPage.size() == getCurChapterTotalPage()){
								((ReadActivity)mContext).setComplete(true);
							}
							
							// The handler gets what 0 with this thread as obj, and can read load
							// type, mode and stop flag through the ParseResult getters.
							Message message = Message.obtain();
							message.what = 0;
							message.obj = this;
							mhandler.sendMessage(message);
						}

					}
				}

			} catch (FileNotFoundException e) {
			     
				// A missing chapter list or page file is treated as a damaged offline copy: the
				// listener gets code -300 with a damaged-file message, and the recovery dialog is
				// shown.
				try {
					if (loadType != 1) {				
						mAutoactionListener.loadFial(-300,
								"离线文件受损，无法阅读章节内容！");
					} else {
						mManuactionListener.loadFial(-300, "离线文件受损，无法阅读章节内容！");
					}
				 	showConfirmDialog();
			  
			  
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

				}
			} catch (Exception e) {
				
				// Any other failure is also reported as -300, carrying the exception text.
				try {
					if (loadType != 1) {
						mAutoactionListener.loadFial(-300, e
								.toString());
					} else {
						mManuactionListener.loadFial(-300, e
								.toString());
					}
					AspLog.e(TAG, "error msg=", e);
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}finally{
				
				// Runs on every exit, including the early returns after cancellation.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

			}

		}

		@Override
		public int getLoadType() {
			return loadType;
		}

		@Override
		public int getChangePageMode() {
			return changePageMode;
		}

		@Override
		public boolean getIsStop(){
			// Reports the loader-wide stop flag, which this thread does not own.
			return mIsStop; 
		}
		
	}

	@Override
	protected MyThread getThread() {
		// The thread copies mReadChapter's chapter id and page order when it is created, so the
		// set...Url methods must update mReadChapter before this is called.
		return new ChapterLoadThread(this.loadType, mChangePageMode,
				mReadChapter.mChapterId, mReadChapter.mPageOrder);
	}

	@Override
	protected void setPrePageUrl() {
		mReadChapter.mChapterId = mCurrentNetGetChapterInfo.chapterID;
		// The previous page is the one before the earliest page loaded in the current chapter; for
		// example, mFirstPageOrder 3 gives 2.
		mReadChapter.mPageOrder = mFirstPageOrder - 1;
	}

	@Override
	protected void setNextPageUrl() {
		mReadChapter.mChapterId = mCurrentNetGetChapterInfo.chapterID;
		// The next page follows the latest page loaded; for example, mLastPageOrder 4 gives 5.
		mReadChapter.mPageOrder = mLastPageOrder + 1;
	}

	@Override
	protected void setPreChapterUrl() {

		// After the superclass's handling, the page order is set to the last page of the chapter
		// now in mReadChapter; a chapter with 8 content entries opens at page 7, and with no
		// cached point the order falls back to 0.
		super.setPreChapterUrl();

		if (mOffLineChapter != null) {

			mReadChapter.mPageOrder = mOffLineChapter
					.getChapterInfoByChapterId(mReadChapter.mChapterId).content
					.size()-1;
		} else {

			NavPoint point = getPointByPath(mReadChapter.mContentId,mReadChapter.mChapterId);
			mReadChapter.mPageOrder = point != null ? point.content.size()-1 : 0;
		}
	}

	


	@Override
	public Intent getChapterIntent() {

		return ListBrowserActivity.getLaunchMeIntent(mContext,
				OfflineBookChapterDataLoader.class.getName());
	}

	@Override
	public ReadChapter getCurChapterInfo() {
		// Any exception from the superclass or from the field copies yields null.
		ReadChapter mReadChapterInfo = null;
		try{
			mReadChapterInfo = super.getCurChapterInfo();
			if (mReadChapterInfo != null) {
				mReadChapterInfo.isDownLoad = true;
				mReadChapterInfo.mContentType = "9";
				// The if covers only chapterOrder; path is copied whenever mReadChapter is
				// non-null.
				if(mCurrentNetGetChapterInfo != null) 					
					mReadChapterInfo.chapterOrder=mCurrentNetGetChapterInfo.chapterOrder;						
					if(mReadChapter != null)
					{	
						mReadChapterInfo.path = mReadChapter.path;
					}							
				// An empty content id falls back to the book name.
				if(Utils.isEmpty(mReadChapterInfo.mContentId))
					mReadChapterInfo.mContentId = mReadChapter.mBookName;
			}
		}catch(Exception e){
			mReadChapterInfo = null;
		}
		return mReadChapterInfo;
	}

	@Override
	public boolean ifShowMiddleController(){
		return true;
	}
	
	@Override
	public void AddSystemBookMark(){
		
		// With a non-empty path the book is recorded as a local book; otherwise the superclass
		// adds the bookmark.
		if(!mIsBadingFile){
		
			ReadChapter mReadChapter = getCurChapterInfo();
			if(mReadChapter != null&&!TextUtils.isEmpty(mReadChapter.path)){
				GlobalData
					.insertLocalBook(mContext,mReadChapter);
			}else{
				super.AddSystemBookMark();
			}
		}
	} 
	/**
	 * Selected choice in the damaged-file dialog, 0 by default, kept across showings.
	 */
	int index =0;
	/**
	 * Called from the loading thread, so building the dialog is fine but showing it is posted to
	 * the UI thread.
	 */
	private void showConfirmDialog() {
		mIsBadingFile =true;
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("离线文件受损");
		// Choice 0 switches to online reading; choice 1 deletes the damaged offline files and
		// returns to the bookshelf.
		builder.setSingleChoiceItems(new String[]{"切换到在线阅读","删除受损的离线文件后自动返回书架，重新手动触发离线阅读"}, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					index = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();	
				// Choice 0 finishes this screen and restarts reading with the download and local
				// flags cleared and no path.
				if(index == 0)
				{
					//将它转为在线阅读！
					mContext.finish();
					mReadChapter.isDownLoad = false;
					mReadChapter.isLocal=false;
					mReadChapter.path = null;
					GlobalData.startReadActivity(mContext, mReadChapter);
					
				}
				else
					deleteOfflineBook();
			}
		});

		// Cancel only closes the dialog and leaves the screen open.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
	
			}
		});
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				builder.create().show();	
			}
		});
	}
    /**
     * Created on the first deletion and reused afterwards.
     */
    ProgressDialog progressDialog;
    private void deleteOfflineBook()
    {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("删除文件");
			progressDialog.setMessage("正在删除受损离线文件...");
			progressDialog.setIcon(android.R.drawable.btn_star);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		
		// Deletes the book's base folder off the UI thread; deletion errors are ignored, and the
		// toast and finish follow in any case.
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				try{
					Utils.deleteFile(GlobalData.getOffLineBookBasePath(mReadChapter));
				}catch(Exception e){}
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				});
				ToastUtil.showToast(mContext, "删除受损离线文件成功，自动返回书架");
				mContext.finish();
			
			}
		}).start();
	
    }
    
}
