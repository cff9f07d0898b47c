/*
 * Runs a chapter catalogue screen that shows one chapter-group list item and keeps each chapter's
 * download progress in step with download broadcasts. On create it reads the cartoon detail from
 * the launching intent and registers two receivers. One is a private receiver for the cartoon
 * progress action. The other is a standard receiver whose callback is updateProgress, and both are
 * unregistered on destroy. The first resume after create builds the group item and adds it to the
 * list view. Both progress paths match an order URL against the chapter list, fill in a missing
 * tag or download URL, and end in updateDownloadProgress, which sets state and percent and redraws
 * the grid.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.BaseAdapter;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.cartoon.itemdata.CartoonChapterGroupListemData;
import cn.zendarel.cartoon.itemdata.CartoonDetailLastUpdateListItemData;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import java.util.ArrayList;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.OrderUrl;
import elmero.download.db.DownloadField;
import elmero.download.util.IntentUtil;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AsyncListDataLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.util.AspLog;
import elmero.util.Utils;

public class CartoonCatalogueJsonDataFactory extends AsyncListDataLoader implements DownloadProgressStdReceiver.UpdateProgressListener {
    /**
     * Shared with the inner receiver, which copies it for its own log lines.
     */
    String TAG = CartoonCatalogueJsonDataFactory.class.getSimpleName();

	private CartoonDetailLastUpdateListItemData mCartoonDetailLastUpdateListItemData ;
	private CartoonDetail mCartoonDetail ;
	private CartoonChapterGroupListemData mCartoonChapterGroupListemData ;
	private ComicChapters mCartoonChapter;
	private ViewDrawableLoader mImageLoader;
	/**
	 * Set true in onActivityCreate and cleared once the first resume has built the list, so later
	 * resumes do not add a second group item.
	 */
	private boolean isFirst = false;
	public CartoonCatalogueJsonDataFactory(Activity activity, ListItemListener listener) {
		super(activity, listener);
		mImageLoader = new ViewDrawableLoader(mCallerActivity);
	}
	/**
	 * Handles the cartoon progress action. An "orderlist" extra of 0 only refreshes the
	 * cancel-order text on the group item. Any other value, including the default -1 when the
	 * extra is absent, is read as a progress report for one chapter.
	 */
	class MyDownloadProgressReceiver extends BroadcastReceiver {
    	CartoonCatalogueJsonDataFactory mOwner;
    	String TAG;
    	MyDownloadProgressReceiver(CartoonCatalogueJsonDataFactory owner) {
    		mOwner = owner;
    		TAG = mOwner.TAG;
    	}

		public void onReceive(Context context, Intent intent)
        {   
			String action = intent.getAction();
			 
			if (action.equals("com.aspire.mm.downloadprogress.cartoon"))
            {
				int orderlist = intent.getIntExtra("orderlist", -1);
				if (orderlist == 0 && mCartoonChapterGroupListemData != null) {
					mCartoonChapterGroupListemData.updateCancelOrderText();
				} else {
					String orderurl = intent.getStringExtra("orderurl");
					String downurl = intent.getStringExtra("downurl");
					String pluginpkg = intent.getStringExtra("pluginpkg");
					long cur = intent.getLongExtra("progress", 0);
					long max = intent.getLongExtra("length", 0);
					int state = intent.getIntExtra("state", DownloadField.START);
					AspLog.i(TAG, "onReceive=" + cur + "," + max + "," + state);
					// Only the first chapter whose parsed order URL equals the broadcast's gets
					// the update; the break stops the scan there.
					if (mOwner.mCartoonChapter != null && mOwner.mCartoonChapter.items != null) {
						 
						for (ChapterData item : mOwner.mCartoonChapter.items) {
							OrderUrl downloadOrderUrl = OrderUrl.parseFrom(item.downloadorderurl);
							if (downloadOrderUrl != null && downloadOrderUrl.equals(OrderUrl.parseFrom(orderurl))) {
								// Values already stored on the chapter are kept; the broadcast
								// only fills in empty ones.
								if (Utils.isEmpty(item.downloadtag))
									item.downloadtag = pluginpkg;
								if (Utils.isEmpty(item.downurl))
									item.downurl = downurl;
								mOwner.updateDownloadProgress(item, state, cur, max);
							 
								break;
							}
						}
					}
				}
            }
		}
	}
	private BroadcastReceiver mDownloadProgressReceiver;
	private BroadcastReceiver mDownloadProgressStdReceiver;
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		mDownloadProgressReceiver = new MyDownloadProgressReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.aspire.mm.downloadprogress.cartoon");
		// The registerReceiver overload that takes flags exists from API 26, and
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mCallerActivity.registerReceiver(mDownloadProgressReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mCallerActivity.registerReceiver(mDownloadProgressReceiver, intentFilter);
		}
		
		registerDownloadProgressReceiver();
		
		// Read here so that the first onActivityResume can hand it to the group item.
		mCartoonDetail = (CartoonDetail) mCallerActivity.getIntent().getSerializableExtra("cartoonDetail");
		isFirst = true;
	}
	public void onActivityResume() {
		super.onActivityResume();
		if (isFirst) {
			List<AbstractListItemData> messageList = new ArrayList<AbstractListItemData>();
			if(mCartoonChapterGroupListemData != null) {
				//恢复多连下载下载历史
				mCartoonChapterGroupListemData.updateHistory();
			}
			
			// The item gets this factory and the current chapter list, which is whatever
			// mCartoonChapter holds at this moment.
			mCartoonChapterGroupListemData = new CartoonChapterGroupListemData(mCallerActivity, CartoonCatalogueJsonDataFactory.this, mCartoonDetail, mCartoonChapter,mImageLoader);
			messageList.add(mCartoonChapterGroupListemData);
			((ListBrowserActivity)mCallerActivity).addListView(messageList, true);
			
			isFirst = false;
		}
	}
	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	@Override
	public void startLoader() {

	}

	@Override
	public void cancel() {

	}

	/**
	 * Both receivers are released here; leaving them registered would keep them bound to the
	 * destroyed activity.
	 */
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (mDownloadProgressReceiver != null) {
			mCallerActivity.unregisterReceiver(mDownloadProgressReceiver);
			}
		unRegisterDownloadProgressReceiver();
	}
	protected void registerDownloadProgressReceiver() {
		mDownloadProgressStdReceiver = new DownloadProgressStdReceiver(CartoonCatalogueJsonDataFactory.this);
		IntentFilter intentFilter = new IntentFilter();
		// The action name comes from IntentUtil for this activity, and matching broadcasts reach
		// updateProgress because this factory is the listener.
		intentFilter.addAction(IntentUtil.getDOWNLOAD_PROGRESS_ACTION(mCallerActivity));
		mCallerActivity.registerReceiver(mDownloadProgressStdReceiver,
				intentFilter);
	}
	protected void unRegisterDownloadProgressReceiver() {
		if (mDownloadProgressStdReceiver != null) {
			mCallerActivity.unregisterReceiver(mDownloadProgressStdReceiver);
		}
	}
	/**
	 * Works in two stages. First it updates the chapter whose order URL matches. Then, unless the
	 * record is an unfinished download of type 1, it offers the data to every list item that
	 * implements DownloadProgressMatcher and refreshes each one that reports it handled the data.
	 */
	public void updateProgress(DownloadProgressData data) {
		if (data != null) {
			String orderurl = data.mOrderUrl;
			String downurl = data.mDownloadUrl;
			String pluginpkg = data.mDownloadTag;
			long cur = data.mDownloadOffset;
			long max = data.mDownloadLength;
			int state = data.mItemState;
			
			AspLog.i(TAG, "onReceive=" + cur + "," + max + "," + state);
			if (mCartoonChapter != null && mCartoonChapter.items != null) {
				for (ChapterData item : mCartoonChapter.items) {
					OrderUrl downloadOrdrUrl = OrderUrl.parseFrom(item.downloadorderurl);
					if (downloadOrdrUrl != null && downloadOrdrUrl.equals(OrderUrl.parseFrom(orderurl))) {
						if(Utils.isEmpty(item.downloadtag)) {
							item.downloadtag = pluginpkg;
						}
						if(Utils.isEmpty(item.downurl)){
							item.downurl = downurl;
						}
						updateDownloadProgress(item, state, cur, max);
						break;
					}
				}
			}
			// An unfinished type-1 record stops after the chapter grid update; finished records
			// and other types go on to the list items.
			if (data != null && data.mDownType == 1 && data.mItemState != DownloadField.END) {
			} else {
				ListBrowserActivity listBrowser = ((ListBrowserActivity) mCallerActivity);
				BaseAdapter listAdapter = (BaseAdapter) listBrowser.getListAdapter();
				if (listAdapter != null) {
					final int N = listAdapter.getCount();
					boolean handled = false;
					AbstractListItemData myData = null;
					// Every adapter item is offered the data, so several items can claim the same
					// record and each is refreshed.
					for (int i=0; i<N; i++) {
						handled = false;
						Object item = listAdapter.getItem(i);
						if (item != null && item instanceof AbstractListItemData) {
							myData = (AbstractListItemData) item;
						} else {
							myData = null;
						}
						handled = (myData != null && myData instanceof DownloadProgressStdReceiver.DownloadProgressMatcher)
								? ((DownloadProgressStdReceiver.DownloadProgressMatcher)myData).handleMyDownloadProgress(data) : false;
						if (handled) {
							listBrowser.notifyDataChanged(myData);
						}
					}
				}
			}			
		}
	}
	
	/**
	 * Replays stored progress records into the screen. The query uses -1 as its filter argument,
	 * and each remaining record goes through updateProgress as if it had just been broadcast.
	 */
	public void restoreDownloadProgressFromDB() {
		List<DownloadProgressData> datas = DownloadProgressData.queryAllDownloadProgress(mCallerActivity, -1);
		if(datas != null) {
			// drop unfinished user-file download records
			for(int i = datas.size() - 1;i >= 0;i--){
				DownloadProgressData data = datas.get(i);
				if (data.mDownType == 1 && data.mItemState != DownloadField.END) {
					datas.remove(i);
				}
			}
			
			for (DownloadProgressData data : datas) {
				if (data != null) {
					updateProgress(data);	
				}
			}
		}
	}
	/**
	 * Same replay, limited to one list item. Unfinished type-1 records are dropped, every
	 * remaining record is offered to myData, and the item is refreshed once if any record was
	 * handled.
	 */
	void restoreDownloadProgressFromDB(AbstractListItemData myData) {
		List<DownloadProgressData> datas = DownloadProgressData.queryAllDownloadProgress(mCallerActivity, -1);
		if(myData != null && datas != null && datas.size() > 0) {
			// drop unfinished user-file download records
			for(int i = datas.size() - 1;i >= 0;i--){
				DownloadProgressData data = datas.get(i);
				if (data!=null && data.mDownType == 1 && data.mItemState != DownloadField.END) {
					datas.remove(i);
				}
			}
			if(datas.size() > 0){
				boolean handled = false;
				for (DownloadProgressData data : datas) {
					if (data != null && (myData != null && myData instanceof DownloadProgressStdReceiver.DownloadProgressMatcher)) {
						for (DownloadProgressData other : datas) {
							// The call comes before the || so that every record is offered even
							// after handled has become true.
							handled = ((DownloadProgressStdReceiver.DownloadProgressMatcher)myData).handleMyDownloadProgress(other) || handled;
						}
					}
				}
				if (handled) {
					((ListBrowserActivity) mCallerActivity).notifyDataChanged(myData);
				}
			}
		}
		
	}
	/**
	 * percent is ostart * 100 / oend, computed in long before the cast so that large byte counts
	 * do not overflow int. It is computed only when 0 < ostart < oend. For example, 512 of 2048
	 * gives 25, while 2048 of 2048 or an unknown length of 0 leaves it at 0.
	 */
	void updateDownloadProgress(ChapterData item,int downloadstate,long ostart,long oend) {
		int percent = 0;
		if(ostart > 0 && oend > 0 && ostart < oend) {
			percent = (int) (ostart * 100 / oend);
		}
		AspLog.i(TAG,"updateDownloadProgress="+ostart+","+oend+","+downloadstate+","+percent+","+item);
		item.downloadstate = downloadstate;
		item.percent = percent;
		// A deleted chapter or a failed order resets the state to 0 and clears downloading; any
		// other state marks the chapter as downloading.
		if(downloadstate == DownloadField.DELETED || downloadstate == DownloadField.ORDER_FAIL){
			item.downloading = false;
			item.downloadstate = 0;
		} else {
			item.downloading = true;
		}
		
		// Before the first resume there is no group item, so only the chapter fields change.
		if(mCartoonChapterGroupListemData != null) {
			mCartoonChapterGroupListemData.notifyGridDataChange();
		}
	}

	/**
	 * Does nothing until the first resume has created the group item; downloadItnow behaves the
	 * same way.
	 */
	public void watchItnow() {
		if(mCartoonChapterGroupListemData != null) {
			mCartoonChapterGroupListemData.watchItNow();
		}
	}
	public void downloadItnow() {
		if(mCartoonChapterGroupListemData != null) {
			mCartoonChapterGroupListemData.downloadItNow();
		}
	}
	/**
	 * When no item exists yet, a new one is built on each call and not stored, so calls made
	 * before the first resume return different instances.
	 */
	public CartoonChapterGroupListemData getCartoonChapterGroupListemData() {
		if(mCartoonChapterGroupListemData != null) {
			return mCartoonChapterGroupListemData;
		} 
		return new CartoonChapterGroupListemData(mCallerActivity, CartoonCatalogueJsonDataFactory.this, mCartoonDetail, mCartoonChapter,mImageLoader);
	}
}
