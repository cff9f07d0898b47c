/*
 * Feeds a video chapter catalogue screen holding a single VideoChapterGroupListemData row, built
 * on each resume from the VideoData passed in the launching intent. Download state arrives two
 * ways: a receiver for the cartoon download-progress broadcast, and a DownloadProgressStdReceiver
 * that calls updateProgress. Both are registered in onActivityCreate and unregistered in
 * onActivityDestroy. Either path copies a missing download tag and URL onto the chapter in
 * mCartoonChapter whose order URL matches, and updateProgress also forwards the record to list
 * rows that can match it. The restore methods replay stored download records through the same
 * logic.
 */
package cn.zendarel.video.datafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.BaseAdapter;

import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.video.datamodule.VideoCharpterSet;
import cn.zendarel.video.itemdata.VideoChapterGroupListemData;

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
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoData;

public class VideoCatalogueJsonDataFactory extends AsyncListDataLoader implements DownloadProgressStdReceiver.UpdateProgressListener{
	String TAG = VideoCatalogueJsonDataFactory.class.getSimpleName();

	private ViewDrawableLoader mImageLoader;

	/**
	 * Replaced on every resume. The receivers and updateDownloadProgress act on whichever instance
	 * is current and skip their refresh while it is null.
	 */
	private VideoChapterGroupListemData mCartoonChapterGroupListemData;

	private BroadcastReceiver mDownloadProgressReceiver;

    VideoData mCartoonDetail;

    VideoCharpterSet mCartoonChapter;

    VideoCharpter mHistoryChapterData;

    public VideoCatalogueJsonDataFactory(Activity caller, ListItemListener itemListener) {
        super(caller, itemListener);

        mImageLoader = new ViewDrawableLoader(mCallerActivity);
    }

    @Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// Listens for the cartoon download-progress action. On API 26 and later it is registered
		// with RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered.
		mDownloadProgressReceiver = new MyDownloadProgressReceiver(this);
		IntentFilter lFilter = new IntentFilter();
		lFilter.addAction("com.aspire.mm.downloadprogress.cartoon");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mCallerActivity.registerReceiver(mDownloadProgressReceiver, lFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mCallerActivity.registerReceiver(mDownloadProgressReceiver, lFilter);
		}
		// A second receiver, for the framework's standard download-progress action, which reports
		// back through updateProgress.
		registerDownloadProgressReceiver();
		// The detail comes from the intent's cartoonDetail extra and must be in place before
		// onActivityResume builds the group row.
		mCartoonDetail = (VideoData)mCallerActivity.getIntent().getSerializableExtra("cartoonDetail");
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		List<AbstractListItemData> lDataBuffer = new ArrayList<AbstractListItemData>();

        mCartoonChapterGroupListemData = new VideoChapterGroupListemData(mCallerActivity, this, mCartoonDetail, mCartoonChapter, mImageLoader);
		lDataBuffer.add(mCartoonChapterGroupListemData);

		((ListBrowserActivity)mCallerActivity).addListView(lDataBuffer, true);
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Unregisters the receivers from onActivityCreate; the null checks skip any receiver that
		// was never created.
		if(mDownloadProgressReceiver != null)
		{
			mCallerActivity.unregisterReceiver(mDownloadProgressReceiver);
		}
		unRegisterDownloadProgressReceiver();
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	/**
	 * The list is built in onActivityResume rather than by an asynchronous load, so there is
	 * nothing to start or cancel.
	 */
	@Override
	public void startLoader() {
		// do nothing
	}

	@Override
	public void cancel() {
		// do nothing
	}

	/**
	 * Inner receiver: mOwner is the enclosing factory passed in onActivityCreate, so
	 * mOwner.mCartoonChapter and the directly read mCartoonChapterGroupListemData belong to the
	 * same object.
	 */
	class MyDownloadProgressReceiver extends BroadcastReceiver
	{
		String TAG;
        VideoCatalogueJsonDataFactory mOwner;
        MyDownloadProgressReceiver(VideoCatalogueJsonDataFactory owner)
		{
			mOwner = owner;
			TAG = mOwner.TAG;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String lAction = intent.getAction();
			if(lAction.equals("com.aspire.mm.downloadprogress.cartoon"))
			{
				// An orderlist extra of 0 only refreshes the cancel-order text. A missing extra
				// reads as -1 and falls through to chapter matching.
				if(intent.getIntExtra("orderlist", -1) == 0 && mCartoonChapterGroupListemData != null)
				{
					mCartoonChapterGroupListemData.updateCancelOrderText();
				}
				else
				{
					String lOrderUrl = intent.getStringExtra("orderurl");
					String lDownUrl = intent.getStringExtra("downurl");
					String lPlugpkg = intent.getStringExtra("pluginpkg");
					long lProgress = intent.getLongExtra("progress", 0);
					long lProgAll = intent.getLongExtra("length", 0);
					int lState = intent.getIntExtra("state", DownloadField.START);
					AspLog.i(TAG, "onReceive=" + lProgress + "," + lProgAll + "," + lState);
					if(mOwner.mCartoonChapter == null || mOwner.mCartoonChapter.items == null)
					{
						return;
					}
                    // Chapters are matched by comparing parsed order URLs. The first match takes
                    // the broadcast's plugin package and download URL, but only for fields that
                    // are still empty, so existing values are not overwritten.
                    for(VideoCharpter d: mOwner.mCartoonChapter.items)
                    {
                        OrderUrl thisOrder = OrderUrl.parseFrom(d.orderurl);
                        if(thisOrder != null && thisOrder.equals(OrderUrl.parseFrom(lOrderUrl)))
                        {
                            if(Utils.isEmpty(d.downloadTag))
                                d.downloadTag = lPlugpkg;
                            if(Utils.isEmpty(d.downurl))
                                d.downurl = lDownUrl;
                            break;
                        }
                    }
				}
			}
		}
	}

	/**
	 * The action name comes from IntentUtil for this context, and the receiver is given this
	 * factory as its UpdateProgressListener.
	 */
	protected void registerDownloadProgressReceiver() {
		mDownloadProgressStdReceiver = new DownloadProgressStdReceiver(this);
		IntentFilter lFilter = new IntentFilter();
		lFilter.addAction(elmero.download.util.IntentUtil
				.getDOWNLOAD_PROGRESS_ACTION(mCallerActivity));
		mCallerActivity.registerReceiver(mDownloadProgressStdReceiver, lFilter);
	}

	protected void unRegisterDownloadProgressReceiver() {
		if (mDownloadProgressStdReceiver != null) {
			mCallerActivity.unregisterReceiver(mDownloadProgressStdReceiver);
		}
	}

    private BroadcastReceiver mDownloadProgressStdReceiver;

    @Override
	public void updateProgress(DownloadProgressData data) {
		if (data == null) {
			return;
		}

		String orderUrl = data.mOrderUrl;
		String downUrl = data.mDownloadUrl;
		String pluginpkg = data.mDownloadTag;
		long progress = data.mDownloadOffset;
		long progAll = data.mDownloadLength;
		int state = data.mItemState;
		AspLog.i(TAG, "onReceive=" + progress + "," + progAll + "," + state);

        // Same enrichment as the cartoon receiver: the first chapter whose parsed order URL equals
        // this record's gets any missing download tag and URL.
        if(mCartoonChapter != null && mCartoonChapter.items != null)
        {
            for (VideoCharpter d: mCartoonChapter.items)
            {
                OrderUrl thisOrder = OrderUrl.parseFrom(d.orderurl);
                if(thisOrder != null && thisOrder.equals(OrderUrl.parseFrom(orderUrl)))
                {
                    if(Utils.isEmpty(d.downloadTag))
                        d.downloadTag = pluginpkg;
                    if(Utils.isEmpty(d.downurl))
                        d.downurl = downUrl;
                    break;
                }
            }
        }

		// Rows are refreshed only for records whose mDownType is not 1, or that have reached END.
		// Each adapter item implementing DownloadProgressMatcher decides whether the record
		// concerns it, and only items reporting a change are redrawn.
		if (data == null || data.mDownType != 1
				|| data.mItemState == DownloadField.END) {
			// The host must be a ListBrowserActivity; its adapter may be null before the list is
			// shown.
			ListBrowserActivity mainActivity = (ListBrowserActivity) mCallerActivity;
			BaseAdapter mainAdapter = (BaseAdapter) mainActivity.getListAdapter();

			if (mainAdapter != null) {
				int firstIndex = 0;
				int lastIndex = mainAdapter.getCount();
				for (int index = firstIndex; index < lastIndex; index++) {
					Object item = mainAdapter.getItem(index);
					AbstractListItemData lListItemModel = null;
					boolean dataChanged = false;
					if (item == null || !(item instanceof AbstractListItemData)) {
						continue;
					}
					lListItemModel = (AbstractListItemData) item;
                    if (lListItemModel != null && lListItemModel instanceof DownloadProgressStdReceiver.DownloadProgressMatcher) {
                    	dataChanged = ((DownloadProgressStdReceiver.DownloadProgressMatcher) lListItemModel).handleMyDownloadProgress(data);
                    }

					if (dataChanged) {
						mainActivity.notifyDataChanged(lListItemModel);
					}
				}
			}
		}
	}

    /**
     * 恢复下载数据
     */
    public void restoreDownloadProgressFromDB() {
        List<DownloadProgressData> intentActionList = DownloadProgressData.queryAllDownloadProgress(mCallerActivity, -1);
        if (intentActionList != null) {
            // Drops type-1 records that have not reached END, walking backwards so each removal
            // leaves the indices still to visit unchanged. For example, with [A(type 1, running),
            // B], i=1 keeps B and i=0 removes A.
            for (int i = intentActionList.size() - 1; i >= 0; --i) {
                if (intentActionList.get(i).mDownType == 1
                        && intentActionList.get(i).mItemState != DownloadField.END) {
                    intentActionList.remove(i);
                }
            }

            // Each surviving record is replayed through updateProgress, so stored downloads update
            // chapters and list rows as a live broadcast would.
            for (DownloadProgressData data : intentActionList) {
                if (data != null) {
                    updateProgress(data);
                }
            }

        }
    }


    void restoreDownloadProgressFromDB(AbstractListItemData firstRow) {
        List<DownloadProgressData> intentActionList = DownloadProgressData.queryAllDownloadProgress(mCallerActivity, -1);
        if (firstRow == null || intentActionList == null || intentActionList.size() <= 0) {
            return;
        }

        // Becomes true once any handleMyDownloadProgress call reports a change and never resets,
        // so the row is notified at most once, at the end.
        boolean haveData = false;

        // Same filter as restoreDownloadProgressFromDB(): type-1 records not yet at END are
        // removed, iterating from the end so removal does not skip entries.
        for (int i = intentActionList.size() - 1; i >= 0; --i) {
            DownloadProgressData download = intentActionList.get(i);
            if (download != null && download.mDownType == 1
                    && download.mItemState != DownloadField.END) {
                intentActionList.remove(i);
            }
        }

        if (intentActionList.size() > 0) {
            for (DownloadProgressData download : intentActionList) {
                if (download != null) {
                    if (firstRow instanceof DownloadProgressStdReceiver.DownloadProgressMatcher) {
                        for (DownloadProgressData data : intentActionList) {
                            haveData = ((DownloadProgressStdReceiver.DownloadProgressMatcher) firstRow).handleMyDownloadProgress(data) ? true : haveData;
                        }
                    }
                }
            }
        }

        if (haveData) {
            ((ListBrowserActivity) mCallerActivity).notifyDataChanged(firstRow);
        }
    }


    /**
     * 更新cell的下载进度
     * @param state
     * @param progress
     * @param length
     */
    void updateDownloadProgress(ChapterData cell, int state, long progress, long length) {
        int percent = 0;

        // Percent is set only while 0 < progress < length; 250 of 1000 gives 25. A finished
        // download, zero progress or unknown length gives 0. The product is computed in long, so
        // large byte counts do not overflow before the division.
        if (progress > 0 && length > 0 && progress < length) {
            percent = (int)( 100 * progress / length);
        } else {
            percent = 0;
        }

        AspLog.i(TAG, "updateDownloadProgress=" + progress + "," + length + "," + state  + "," + percent + "," + cell);
        cell.downloadstate = state;
        cell.percent = percent;
        // DELETED and ORDER_FAIL mark the chapter as not downloading and reset downloadstate to 0,
        // overriding the state stored just above. Every other state counts as downloading.
        if (state != DownloadField.DELETED && state != DownloadField.ORDER_FAIL) {
            cell.downloading = true;
        } else {
            cell.downloading = false;
            cell.downloadstate = 0;
        }

        // Redraws the chapter grid inside the current group row, if one has been built.
        if (mCartoonChapterGroupListemData != null) {
            mCartoonChapterGroupListemData.notifyGridDataChange();
        }
    }
}
