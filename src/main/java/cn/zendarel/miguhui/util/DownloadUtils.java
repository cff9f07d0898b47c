/*
 * Turns a click on a downloadable item into the pause, resume, install, launch or new-download
 * action that fits its current state, and keeps list rows in step with download progress and
 * package changes. doDownloadAction reads the state from a DownloadProgressData and picks the
 * action; new downloads go through an order check on a worker thread. The restore and update
 * methods offer stored or broadcast progress records to list items that implement
 * DownloadProgressMatcher and refresh the rows that accept one.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.pkgmgr.PkgMgr;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;

import java.util.List;

import elmero.download.DownloadManager;
import elmero.download.DownloadParams;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.util.PackageUtil;
import elmero.util.ThreadUtil;

public class DownloadUtils extends Utils {
	public static void startDownload(Context context, Item item, OrderResultHandler ordercallback) {
		// Uses user type 0 when the caller gives none.
		startDownload(0, context, item, ordercallback);
	}

	public static void startDownload(final int user_type, final Context context, final Item item, final OrderResultHandler ordercallback) {
		// The order check runs as queued work, so this returns at once and the outcome arrives
		// later through ordercallback.
		ThreadUtil.queueWork(new Runnable() {
			@Override
			public void run() {
				new OrderVerifier(context).ensureOrder4Downloading(user_type, item, ordercallback);
			}
		}, false);
	}

	/**
	 * 暂停下载
	 * @param pkgnameFilter
	 * @param downloadUrl
	 * @param downloadTag
	 */
	public static void pauseDownload(String pkgnameFilter, String downloadUrl, String downloadTag) {
		DownloadManager.pauseDownload(pkgnameFilter, downloadUrl, downloadTag);
	}
	
	/**
	 * 删除下载任务
	 * @param context
	 * @param pkgnameFilter
	 * @param downloadUrl
	 * @param downloadTag
	 * @param deleteLocalFile 是否删除已下载文件
	 */
	public static void deleteDownload(Context context, String pkgnameFilter, String downloadUrl, String downloadTag, boolean deleteLocalFile) {
		DownloadManager.deleteDownload(context, pkgnameFilter, downloadUrl, downloadTag, deleteLocalFile);
	}

	/**
	 * Builds a minimal Item from a progress record when the caller has none; versionname is not
	 * copied, so later status lookups get no version name from the record.
	 */
	private static Item createItemFromDownloadData(DownloadProgressData pData) {
		Item item = new Item();
		item.appuid = pData.mPkgName;
		item.version = pData.mVersionCode;
		item.orderurl = pData.mOrderUrl;
		item.iconurl = pData.mIconUrl;
		item.downurl = pData.mDownloadUrl;
		item.type = Utils.convertResType2ItemType(pData.mResType);
		return item;
	}

	/**
	 * @param context
	 * @param view 		可为null
	 * @param pData		
	 * @param item
	 */
	public static void doDownloadAction(Context context, View view, DownloadProgressData pData, Item item) {
		doDownloadAction(context, view, pData, item, null);
	}
	
	public static void doDownloadAction(Context context, View view, DownloadProgressData pData, Item item, OrderResultHandler ordercallback) {

		// With no progress record there is no state to act on, so nothing happens.
		if (null == pData) {
			return;
		}
		
		if (null == item) {
			item = createItemFromDownloadData(pData);
		}
		
		int downloadStatus = pData != null ? pData.mItemState : DownloadField.UNKOWN;
		String downloadUrl = pData.mDownloadUrl;
		String downloadTag = pData.mDownloadTag;

		// The URL used for pausing falls back from the download URL to the record's order URL and
		// then to the item's order URL.
		if (TextUtils.isEmpty(downloadUrl)) {
			downloadUrl = pData.mOrderUrl;
		}
		if(TextUtils.isEmpty(downloadUrl)) {
			downloadUrl = item.orderurl;
		}
		
		switch (downloadStatus) {
		case DownloadField.WAIT:
		case DownloadField.START:
			// A waiting or running task is paused, so a second click stops it.
			pauseDownload(null, downloadUrl, downloadTag);
			break;
		case DownloadField.PAUSE:
		case DownloadField.WAIT_FOR_WIFI:
		case DownloadField.ERROR:
			// A paused, Wi-Fi-waiting or failed task resumes from the record's own URLs and type
			// data, not from the fallback URL above.
			DownloadParams params = new DownloadParams(pData.mOrderUrl, pData.mDownloadUrl, pData.mDownloadTag, null, 0L, true, null, pData.mResType, pData.mResSubType, pData.mExtends, (byte) 2);
			params.setIconUrl(pData.mIconUrl);
			DownloadManager.startDownload(context, params);
			break;
		// A finished app download is launched when the package manager reports "打开", and otherwise
		// its local file is installed; finished non-app items do nothing.
		case DownloadField.END:
			if (item.isApp()) {
				String repairStatus = PkgMgr.getAppStatus(item.appuid, item.version, item.versionname);
				
				if ("打开".equals(repairStatus)) {
					launchApk(context, item.appuid);
				} else {
					PackageUtil.installPackageNormal(context, pData.mLocalFile); // 安装
				}
			}
			break;
		case DownloadField.INSTALLED:
			if (item.isApp()) {
				launchApk(context, item.appuid);
			}

			break;
		case DownloadField.ORDER:
		// Ordering, assembling and verifying are already under way, so a click is ignored.
		case DownloadField.ASSEMBLING:
		case DownloadField.VERIFYING:
			break;
		default:
			// Other states ask the package manager for a status, assuming "下载" for non-apps: "安装"
			// installs the local file, "打开" or "已安装" launches, and any other value starts a new
			// order-checked download.
			String repairStatus = "下载";
			if (item.isApp()) {
				repairStatus = PkgMgr.getAppStatus(item.appuid, item.version, item.versionname);
			}
			if ("安装".equals(repairStatus)) {
				PackageUtil.installPackageNormal(context, pData.mLocalFile); // 安装
			} else if ("打开".equals(repairStatus) || "已安装".equals(repairStatus)) {
				launchApk(context, item.appuid);
			} else {
				// 新增一个任务
				if ("下载".equals(repairStatus) || "更新".equals(repairStatus) || "省流量更新".equals(repairStatus)) {
					startDownload(context, item, ordercallback);
				} else {
					startDownload(context, item, ordercallback);
				}
			}
			break;
		}
	}
	
	
	public static void doDownloadAction(final Context context, final DownloadProgressData pData, final Item item) {
		doDownloadAction(context, null, pData, item);
	}

	public static void registerDownloadProgressReceiver(Context context, DownloadProgressStdReceiver receiver) {
		DownloadProgressStdReceiver.registerMe(context, receiver);
	}

	public static void unRegisterDownloadProgressReceiver(Context context, DownloadProgressStdReceiver receiver) {
		if (receiver != null) {
			DownloadProgressStdReceiver.unregisterMe(context, receiver);
		}
	}

	// 注意，传递过来的context要求是ListBrowserActivity
	public static void updateProgress(Context context, DownloadProgressData pData) {
		// The cast throws ClassCastException for any other context, unlike the restore and package
		// methods below, which check the type first.
		ListBrowserActivity activity = (ListBrowserActivity) context;
		ListAdapter adapter = activity.getListAdapter();
		if (adapter != null) {
			int count = adapter.getCount();
			if (count >= 1) {
				for (int i = 0; i < count; i++) {
					Object item = adapter.getItem(i);
					if (item instanceof DownloadProgressStdReceiver.DownloadProgressMatcher) {
						DownloadProgressStdReceiver.DownloadProgressMatcher match = (DownloadProgressStdReceiver.DownloadProgressMatcher) item;
						// Every row that accepts the record is refreshed, so one record can update
						// several rows.
						if (match.handleMyDownloadProgress(pData)) {
							activity.notifyDataChanged((AbstractListItemData) item);
						}
					}
				}
			}
		}
	}
	
	public static void restoreDownloadProgressFromDB(Context context) {
		List<DownloadProgressData> ppDatas = DownloadProgressData.queryAllDownloadProgressExt(context);
		if (ppDatas == null || ppDatas.isEmpty()) {
			return;
		}
		
		// Records are loaded even when the context is not a ListBrowserActivity, but then none are
		// applied.
		if (context instanceof ListBrowserActivity) {
			ListBrowserActivity activity = (ListBrowserActivity)context;
			ListAdapter adapter = activity.getListAdapter();
			if (adapter != null) {
				int count = adapter.getCount();
				if (count >= 1) {
					for (int i = 0; i < count; i++) {
						Object item = adapter.getItem(i);
						if (item instanceof DownloadProgressStdReceiver.DownloadProgressMatcher) {
							DownloadProgressStdReceiver.DownloadProgressMatcher match = (DownloadProgressStdReceiver.DownloadProgressMatcher) item;
							// Each matcher row is offered every stored record and refreshed once
							// per record it accepts; with three records of which one matches, it
							// is refreshed once.
							for (DownloadProgressData pData : ppDatas) {
								if (match.handleMyDownloadProgress(pData)) {
									activity.notifyDataChanged((AbstractListItemData) item);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Applies stored records to the given items without refreshing any view and returns the number
	 * of stored records, not of matches; itemlist must be non-null whenever records exist.
	 */
	public static int restoreDownloadProgressFromDB(Context context, List<AbstractListItemData> itemlist) {
		int ddbCount = 0;
		List<DownloadProgressData> ppDatas = DownloadProgressData.queryAllDownloadProgressExt(context);
		if (ppDatas != null && !ppDatas.isEmpty()) {
			ddbCount = ppDatas.size();

			for (AbstractListItemData item : itemlist) {
				if (item instanceof DownloadProgressStdReceiver.DownloadProgressMatcher) {
					for (DownloadProgressData pData : ppDatas) {
						DownloadProgressStdReceiver.DownloadProgressMatcher match = (DownloadProgressStdReceiver.DownloadProgressMatcher) item;
						match.handleMyDownloadProgress(pData);
					}
				}
			}
		}
		return ddbCount;
	}

	/**
	 * Works like the list form for a single item; returns the stored record count, which is 0 when
	 * there are none.
	 */
	public static int restoreDownloadProgressFromDB(Context context, AbstractListItemData item) {
		int ddbCount = 0;
		List<DownloadProgressData> ppDatas = DownloadProgressData.queryAllDownloadProgressExt(context);
		if (ppDatas != null && !ppDatas.isEmpty()) {
			ddbCount = ppDatas.size();
			
			if (item instanceof DownloadProgressStdReceiver.DownloadProgressMatcher) {
				DownloadProgressStdReceiver.DownloadProgressMatcher match = (DownloadProgressStdReceiver.DownloadProgressMatcher) item;
				for (DownloadProgressData pData : ppDatas) {
					match.handleMyDownloadProgress(pData);
				}
			}
		}
		return ddbCount;
	}
	
	public static void registerPkgStatusUpdateListener(Context context, PkgStatusUpdateListener pkgListener) {
		if (pkgListener != null) {
			PkgMgr.registerPkgStatusUpdateListener(pkgListener);
		}
	}
	
	public static void unRegisterPkgStatusUpdateListener(Context context, PkgStatusUpdateListener pkgListener) {
		if (pkgListener != null) {
			PkgMgr.unregisterPkgStatusUpdateListener(pkgListener);
		}
	}
	
	public static void updatePkgStatus(Context context, String packageName, String versionCode) {
		// The package name and version are not consulted; the whole list is refreshed unless the
		// activity is finishing.
		if (context instanceof ListBrowserActivity) {
			ListBrowserActivity activity = (ListBrowserActivity) context;
			if (!activity.isFinishing()) {
				activity.notifyDataSetChanged();
			}
		}
	}
	
}
