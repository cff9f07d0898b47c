/*
 * Implements the download service's remote interface. Requests arrive as DownloadParams, are
 * matched against rows in the download database through DownloadDBTool, and are started on worker
 * threads by startDownloadTask. That method builds a parser and hands the URL to one of the
 * service's loaders. Pause, cancel and batch calls look up the same rows and cancel loader work
 * before changing the stored state. Progress flows back through notifyProgress and
 * notifyProgressSilently into updateProgress, which broadcasts it and updates notifications. Tasks
 * that cannot run on the current network wait in pendingUris or on a Timer through RetryTask, and
 * mobile-data questions wait in pendingDialogs until onDialogChoice gets the answer.
 */
package elmero.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import elmero.download.db.DbParams;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.download.util.InstallHelper;
import elmero.download.util.IntentUtil;
import elmero.download.util.Utils;
import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.util.CmccUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.FileUtil;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;

/**
 * Binder calls may arrive on any thread. startDownloadTask, pauseDownloadTask and
 * deleteDownloadTask are synchronized on this delegate, so those three never run at the same time.
 */
public class DownloadDelegate extends IDownloadService.Stub
{
	static final String logTag = DownloadDelegate.class.getSimpleName();
	/**
	 * Owning service: the context for every database call, and the source of the loaders,
	 * notifications and broadcasts.
	 */
	DownloadService service;
	/**
	 * Bound to the service's main looper. The single-download dialog and the delayed deletes run
	 * on it.
	 */
	private Handler handler;

	/**
	 * URIs of tasks waiting for a suitable network, drained by restartPendingDownloads. Access is
	 * guarded by synchronizing on the list itself.
	 */
	private List<Uri> pendingUris;
	/**
	 * At most one scheduled RetryTask per task URI, so a task is never retried twice at once.
	 * Access is guarded by synchronizing on this table.
	 */
	private Hashtable<Uri, TimerTask> retryTasks;
	/**
	 * Requests parked until the user answers a dialog, keyed by "single.download" or
	 * "continue.download". Created lazily on first use.
	 */
	private Hashtable<String, List<DownloadParams>> pendingDialogs;
	/**
	 * One background thread that runs every RetryTask. exit cancels it.
	 */
	private Timer timer;

	DownloadDelegate(DownloadService service)
	{
		this.service = service;

		pendingUris = new ArrayList<Uri>();
		retryTasks = new Hashtable<Uri, TimerTask>();
		pendingDialogs = null;
		timer = new Timer("delegate_timer");
		handler = new Handler(service.getMainLooper());
	}

	public void init()
	    throws RemoteException
	{
	}

	/**
	 * Counts rows whose state is WAIT, WAIT_FOR_WIFI or START. It returns 0 when the query gives
	 * no cursor or no rows.
	 */
	public int getCount()
	    throws RemoteException
	{
		Cursor cursor = null;
		int count = 0;
		cursor = DownloadDBTool.queryAll(service, -1);
		if (cursor == null)
		{
			return count;
		}
		// The do-while below reads a row before testing, so an empty cursor has to be handled here
		// first.
		if (cursor.getCount() == 0)
		{
			cursor.close();
			return count;
		}
		int state = 0;
		cursor.moveToFirst();
		do
		{
			state = cursor.getInt(cursor.getColumnIndex("state"));
			if (state == DownloadField.WAIT || state == DownloadField.WAIT_FOR_WIFI || state == DownloadField.START)
			{
				count++;
			}
		}
		while (cursor.moveToNext());
		cursor.close();
		return count;
	}
	
	/**
	 * 下载文件
	 */
	public String startDownload(String downloadUrl, String orderUrl, long size, boolean onlywifi,
	    String reportUrl, int type, int resType, byte[] extendData, byte taskType)
	    throws RemoteException
	{
		// Packs the loose arguments into a DownloadParams and takes the startDownloadExt path, so
		// toasts follow the type and the batch flag.
		return startDownloadExt(new DownloadParams(null, downloadUrl, orderUrl, null, size, onlywifi, reportUrl, type,
		    resType, extendData, taskType));
	}

	/**
	 * Reloads a task's parameters from its row and dispatches it again as CONTINUE. If the
	 * parameters can no longer be built, the row is deleted and null is returned. Silent tasks
	 * never get a toast.
	 */
	private String restartDownload(Uri uri, boolean showToast)
	{
		String downloadTag = null;
		DownloadParams downloadParams = DownloadDBTool.getDownloadParams(service, uri);
		if (downloadParams != null)
		{
			downloadParams.taskType = DownloadField.CONTINUE;
			if (showToast && downloadParams.type == DownloadField.DOWNLOAD_SILENT)
				showToast = false;
			downloadTag = dispatchDownloadRequest(downloadParams, showToast);
		}
		else
		{
			DownloadDBTool.deleteByUri(service, uri);
		}
		return downloadTag;
	}

	/**
	 * Toasts are allowed only for non-silent tasks that are not part of a batch.
	 */
	public String startDownloadExt(final DownloadParams params)
	{
		return startDownloadExtV2(params, !(params.type == DownloadField.DOWNLOAD_SILENT || params.isInBatchDownload));
	}

	/**
	 * Silent tasks skip every network check and go straight to dispatch. For other tasks, the
	 * matching row and the current network decide whether to ask the user, refuse, or set onlywifi
	 * before dispatch.
	 */
	public String startDownloadExtV2(final DownloadParams params, boolean showToast)
	{
		if (params.type != DownloadField.DOWNLOAD_SILENT)
		{
			// 首先检查这个文件是否已经有下载任务
			Uri[] uris = DownloadDBTool.queryByDownloadUrl(service, params.orderUrl, params.downloadUrl);
			// A task with no row yet is not started when the device is off WLAN and the WiFi
			// threshold preference is not set. It is parked under "single.download" and the dialog
			// opens on the main thread. onDialogChoice later sends it through startDownloadExt
			// again.
			if((uris == null || uris.length <= 0) && !NetworkManager.isWLANNetwork(service) && !Utils.isOnlyForWifiThresholdSet(service, params.length))
			{
				// 非WLAN网络下的新任务,先弹框让用户选择
				handler.post(new Runnable()
				{
			
					@Override
			        public void run()
			        {
						List<DownloadParams> list = new ArrayList<DownloadParams>();
						list.add(params);
						if(pendingDialogs == null)
						{
							pendingDialogs = new Hashtable<String, List<DownloadParams>>();
						}
						if(pendingDialogs == null)
						{
							pendingDialogs = new Hashtable<String, List<DownloadParams>>();
						}
						// Several requests can queue behind one dialog. They share one list, so
						// one answer releases all of them.
						List<DownloadParams> pending = pendingDialogs.get("single.download");
						if(pending != null){
							pending.addAll(list);
						}else{
							pendingDialogs.put("single.download", list);
						}
						SingleDownloadDialogFactory.showDialog(service, "single.download", params.length);
			        }
					
				});
				// The caller still gets a tag, built from the params the way startDownloadTask
				// builds it, even though no row exists yet.
				return buildLegalFileName(params.downloadUrl, params.reportUrl, params.downloadTag, params.taskType,
					        params.resType, params.resSubtype);
			}
			if (uris != null && uris.length > 0)
			{
				DownloadParams dp = DownloadDBTool.getDownloadParams(service, uris[0]);
				if(!NetworkManager.isNetworkAvailable(service))
				{
					showToastMessage(99, service.getString(R.string.download_networkunavailable));
					// Nothing starts. The existing row's tag is returned, or an empty string when
					// its parameters cannot be read.
					return  dp != null ? dp.downloadTag : "";    
				}
				if(dp != null && !NetworkManager.isWLANNetwork(service)) {
					ContentValues cv = DownloadDBTool.getContentValues(service, uris[0]);
					int state = DownloadField.UNKOWN;
					if (cv != null)
					{
						state = cv.getAsInteger("state");
					}
					// Bytes still to fetch: the stored total minus what the partial file already
					// holds. For example, a 40 MB task with 15 MB on disk leaves 25 MB, and that
					// is compared with the download limit.
					float length = dp.length  - DownloadDBTool.getDownloadStartOffset(dp.localFileName);
					List<DownloadParams> list = new ArrayList<DownloadParams>();
					list.add(params);
					if(length > Utils.getDownloadLimitedSize(service))
					{
						// 剩余流量超过阈值的非静默任务先弹框确认
                        if(dp.type != DownloadField.DOWNLOAD_SILENT && state != DownloadField.START && length > 0){
							// The new request is parked with the remaining size and retry=false.
							// The caller gets the existing row's tag.
							startDownloadPending(list, length, false);
							return dp.downloadTag;
			            }
						// This path runs when over the limit but the user is not asked: a silent
						// row, a running row or nothing left. The WiFi-only choice then follows
						// the only-for-WiFi setting alone.
						if(Utils.isOnlyForWiFiChecked(service) && length > Utils.getDownloadLimitedSize(service)){
							params.onlywifi = true;
			            }else{
							params.onlywifi = false;
			            }
					}
				} else if(dp != null) {
					// On WLAN, the existing row keeps its stored network choice.
					params.onlywifi = dp.onlywifi;
				}
			}
			// A request with no row found, larger than the limit, is pinned to WiFi when the
			// only-for-WiFi setting is on. The test is on null, so an empty array from the query
			// does not enter this branch.
			if(uris == null && Utils.isOnlyForWiFiChecked(service) && params.length > Utils.getDownloadLimitedSize(service))
            {
	            params.onlywifi = true;
            }
		}
		return dispatchDownloadRequest(params, showToast);
	}

	/**
	 * Lists longer than three run on a worker thread, so the binder call returns at once. Shorter
	 * lists run on the calling thread.
	 */
	public void startBatchDownload(final List<DownloadParams> list)
	    throws RemoteException
	{
		if (list == null) return;
		/* 任务较多时放到工作线程中执行 */
		if (list.size() > 3)
		{
			ThreadUtil.queueWork(new Runnable(){
				public void run()
				{
					startBatchDownloadList(list);
				}
			});
		}
		else
		{
			startBatchDownloadList(list);
		}
	}

	/**
	 * The steps run in this order. Silent entries are dispatched and removed. Other silent tasks
	 * not named are cancelled. Files already downloaded go to the installer. Remaining bytes are
	 * summed. Then either the mobile-data dialog opens or each task is dispatched.
	 */
	private void startBatchDownloadList(List<DownloadParams> list)
	{
		if (list == null)
		{
			return;
		}
		// 取消没有在list中指定的静默下载
		int size = list.size();
		List<DownloadParams> silentList = new ArrayList<DownloadParams>();
		// The walk goes backwards so that list.remove(i) does not shift entries not yet visited.
		for (int i = size - 1; i >= 0; i--)
		{
			DownloadParams dp = list.get(i);
			if (dp.type == DownloadField.DOWNLOAD_SILENT)
			{
				/* 静默下载,立即执行 */
				dp.setBatchDownload(true);
				// The batch flag makes startDownloadExt suppress toasts for this entry.
				startDownloadExt(dp);
				silentList.add(list.remove(i));
			}
		}
		if (silentList.size() > 0)
		{
			// Silent rows kept are the ones just started and this app's own; every other silent
			// row is cancelled.
			cancelUnlistedDownloads(silentList);
		}
		if (list.size() == 0)
		{
			return;
		}
		// 安装已经下载好的文件
		List<DownloadParams> alreadyDownloadedDps = findDownloadedMatches(list);
		// Bulk installation happens only when two or more entries already have files. A single
		// finished entry stays in the list and goes through dispatch, where startDownloadTask
		// handles its finished row.
		if (alreadyDownloadedDps != null && alreadyDownloadedDps.size() > 1)
		{
			List<String> pathList = new ArrayList<String>();
			for (DownloadParams dp : alreadyDownloadedDps)
			{
				list.remove(dp);
				// Entries without a package name leave the list but are not installed.
				if (!TextUtils.isEmpty(dp.packageName))
				{
					pathList.add(dp.localFileName);
				}
			}
			InstallHelper.installPackages(service, pathList);
		}
		if (list.size() == 0)
		{
			return;
		}
		// Total bytes still to download across the batch. It sizes the dialog and shows when every
		// file is already complete.
		float length = 0.0f;
		// 计算需要下载的总大小
		for (DownloadParams params : list)
		{
			params.setBatchDownload(true);
			Uri[] uris = DownloadDBTool.queryByDownloadUrl(service, params.orderUrl, params.downloadUrl);
			if (uris != null && uris.length > 0)
			{
				DownloadParams dp = DownloadDBTool.getDownloadParams(service, uris[0]);
				ContentValues cv = DownloadDBTool.getContentValues(service, uris[0]);
				if (cv != null)
				{
					cv.getAsInteger("state");
				}
				if (dp != null)
				{
					params.onlywifi = dp.onlywifi;
					// For an existing row, only the part not yet on disk is counted, and the row
					// keeps its stored network choice.
					length += dp.length - DownloadDBTool.getDownloadStartOffset(dp.localFileName);
				}
				else
				{
					// Without a row or readable parameters, the task counts in full and defaults
					// to WiFi-only until the user answers.
					params.onlywifi = true;
					length += params.length;
				}
			}
			else
			{
				params.onlywifi = true;
				length += params.length;
			}
		}
		// 检测网络状态
		if (!NetworkManager.isNetworkAvailable(service))
		{
			showToastMessage(99, service.getString(R.string.download_networkunavailable));
			return;
		}
		// Off WLAN, any remaining bytes send the whole list to the "continue.download" dialog with
		// retry=true, and nothing is dispatched here.
		if (!NetworkManager.isWLANNetwork(service) && length > 0)
		{
			startDownloadPending(list, length, true);
			return;
		}
		for (DownloadParams downloadParams : list)
		{
			// length is 0 only when every entry is already fully on disk. In that case the WiFi
			// restriction is lifted.
			if (length == 0)
			{
				downloadParams.onlywifi = false;
			}
			// The flag is true only for entries not marked as batch, so batch entries start
			// without toasts.
			dispatchDownloadRequest(downloadParams, false == downloadParams.isInBatchDownload);
		}
	}

	/**
	 * Cancels every row from queryAll(service, 1) unless it belongs to this app's package or
	 * matches a listed task by order URL or download URL. Rows whose parameters cannot be read are
	 * skipped.
	 */
	private void cancelUnlistedDownloads(List<DownloadParams> spareParams)
	{
		if (spareParams.size() == 0)
		{
			return;
		}
		Cursor cursor = DownloadDBTool.queryAll(service, 1);
		if (cursor != null)
		{
			List<DownloadParams> cancelParams = new ArrayList<DownloadParams>();
			String pkgName = service.getPackageName();
			try
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					DownloadParams params = DownloadDBTool.getDownloadParams(service, cursor);
					if (params != null)
					{
						// 保留本应用自身的下载任务
						boolean found = true;
						if (!pkgName.equals(params.packageName))
						{
							found = false;
							for (DownloadParams spare : spareParams)
							{
								if (OrderUrl.compareEqual(spare.orderUrl, params.orderUrl)
								    || AbstractOrderUrl.compareEqual(spare.downloadUrl, params.downloadUrl))
								{
									found = true;
									break;
								}
							}
						}
						if (!found)
						{
							cancelParams.add(params);
						}
					}
					cursor.moveToNext();
				}
				// cancelBatchDownload moves the work to a worker thread when more than three rows
				// are to be cancelled.
				cancelBatchDownload(cancelParams);
			}
			catch (Exception e)
			{
				AspLog.e(logTag, "cancelAllSilentDownload error,reason=" + e);
			}
			finally
			{
				cursor.close();
			}
		}
	}

	/**
	 * Same threshold as the other batch calls: more than three entries are cancelled on a worker
	 * thread.
	 */
	public void cancelBatchDownload(final List<DownloadParams> list)
	    throws RemoteException
	{
		if (list == null || list.size() == 0)
		{
			return;
		}
		if (list.size() > 3)
		{
			ThreadUtil.queueWork(new Runnable(){
				public void run()
				{
					cancelDownloadTasks(list);
				}
			});
		}
		else
		{
			cancelDownloadTasks(list);
		}
	}

	/**
	 * Each entry is resolved to its first matching row and deleted together with its file. Entries
	 * with no row are ignored, and a failure is logged without stopping the rest.
	 */
	private void cancelDownloadTasks(List<DownloadParams> list)
	{
		if (list == null || list.size() == 0) return;
		for (DownloadParams params : list)
		{
			Uri[] uris = DownloadDBTool.queryByDownloadUrl(service, params.orderUrl, params.downloadUrl);
			if (uris != null && uris.length > 0)
			{
				AspLog.i(logTag, "cancelBatchDownload uri=" + uris);
				try
				{
					deleteDownloadTask(uris[0].toString(), params.downloadUrl, params.downloadTag, true);
				}
				catch (Exception e)
				{
					AspLog.e(logTag, "syncDeleteDownloadFile error,reason=" + e);
				}
			}
		}
	}

	/**
	 * More than three entries are paused on a worker thread. Shorter lists are paused on the
	 * calling thread.
	 */
	public void pauseBatchDownload(final List<DownloadParams> list)
	    throws RemoteException
	{
		if (list == null || list.size() == 0)
		{
			return;
		}
		if (list.size() > 3)
		{
			ThreadUtil.queueWork(new Runnable(){
				public void run()
				{
					pauseDownloadTasks(list);
				}
			});
		}
		else
		{
			pauseDownloadTasks(list);
		}
	}

	/**
	 * Rows are paused one after another on the current thread through the synchronized
	 * pauseDownloadTask. Entries with no matching row are skipped.
	 */
	private void pauseDownloadTasks(List<DownloadParams> list)
	{
		if (list == null) return;
		for (final DownloadParams params : list)
		{
			Uri[] uris = DownloadDBTool.queryByDownloadUrl(service, params.orderUrl, params.downloadUrl);
			if (uris != null && uris.length > 0)
			{
				try
				{
					pauseDownloadTask(uris[0].toString(), params.downloadUrl, params.downloadTag);
				}
				catch (Exception e)
				{
					AspLog.e(logTag, "syncPauseDownload error,reason=" + e);
				}
			}
		}
	}

	public void pauseAllDownload(int type)
	{
		pauseAllDownloadTask(type);
	}

	/**
	 * deleteFile decides whether partial files are removed. Files in the phone's internal download
	 * directory are removed in any case by deleteDownloadTask.
	 */
	public void cancelAllDownload(int type, boolean deleteFile)
	{
		cancelAllDownloadTask(type, deleteFile);
	}

	/**
	 * Records ERROR for a task that could not start for lack of a network. Only DOWNLOAD tasks
	 * show the toast. Offset and total come from the row when it exists, and the row's filelength
	 * replaces params.length. notifyProgressSilently writes ERROR and broadcasts it.
	 */
	private void markDownloadFailed(int downloadId, DownloadParams params)
	{
		if (downloadId < 0)
		{
			return;
		}
		if (params != null && params.type == DownloadField.DOWNLOAD)
		{
			showToastMessage(99, service.getString(R.string.download_networkunavailable));
		}
		long totalLen = params != null ? params.length : 0;
		long startOffset = 0L;
		ContentValues cv = DownloadDBTool.getContentValues(service, downloadId);
		if (cv != null)
		{
			String localfile = cv.getAsString("localfile");
			startOffset = DownloadDBTool.getDownloadStartOffset(localfile);
			totalLen = cv.getAsLong("filelength");
		}
		notifyProgressSilently(downloadId, params, startOffset, totalLen, DownloadField.ERROR);
	}

	/**
	 * Only task types 1, 2, 3 and 15 are accepted; anything else clears the tag and returns null.
	 * Accepted requests run startDownloadTask on a worker with retry=true, and the second argument
	 * becomes its showToast flag. The return value is read before the worker runs, so it is the
	 * tag params held at call time.
	 */
	final String dispatchDownloadRequest(final DownloadParams params, final boolean silent)
	{
		AspLog.i(logTag, "handleDownloadRequest orderUrl=" + params.orderUrl + ",downloadTag=" + params.downloadTag
		    + ",length = " + params.length + "\n notification = " + params.notification + " downloadUrl = "
		    + params.downloadUrl + "\nreportUrl = " + params.reportUrl + ",resType=" + params.resType + ",resSubtype="
		    + params.resSubtype + ",taskType = " + params.taskType);
		switch (params.taskType)
		{
			case 1:
			case 2:
			case 3:
			case 15:
				ThreadUtil.queueWork(new Runnable()
				{
					public void run()
					{
						try
						{
							startDownloadTask(params, true, silent);
						}
						catch (Exception e)
						{
							AspLog.e(logTag, "handleDownloadRequestExtra error,reason=" + e);
						}
					}
				});
				break;
			default:
				AspLog.e(logTag, "startDownload error the taskType is illegal!");
				params.downloadTag = null;
				break;
		}
		return params.downloadTag;
	}

	/**
	 * downloadUrl goes into deleteDownloadFile's contentUri slot and orderUrl into its url slot.
	 * The row is therefore found by orderUrl, then by tag, and downloadUrl is parsed as a URI only
	 * if both fail.
	 */
	public void cancelDownload(String downloadUrl, String orderUrl, String tag)
	    throws RemoteException
	{
		deleteDownloadFile(downloadUrl, orderUrl, tag, true);
	}

	/**
	 * Restarts the unfinished tasks of one type. Each task either waits for WiFi or is paused and
	 * dispatched again.
	 */
	final void resumeAllDownloads(int downloadType)
	{
		Cursor cursor = DownloadDBTool.queryAll(service, downloadType);
		if (cursor == null)
		{
			return;
		}
		int type = 0;
		try
		{
			if (cursor.getCount() > 0)
			{
				boolean wifiOnly = Utils.isOnlyForWiFiChecked(service);
				int state = 0;
				int networkType = 0;
				cursor.moveToFirst();
				do
				{
					type = cursor.getInt(cursor.getColumnIndex("type"));
					boolean enabled = (downloadType == type);
					// Rows of another type are skipped. Inside a do-while, continue jumps to the
					// moveToNext test.
					if (!enabled)
					{
						continue;
					}
					state = cursor.getInt(cursor.getColumnIndex("state"));
					networkType = cursor.getInt(cursor.getColumnIndex("authentic"));
					// Unfinished states are resumed. For downloadType 1, rows in ERROR and PAUSE
					// are resumed as well.
					enabled = (state == DownloadField.START) || (state == DownloadField.WAIT) || (state == DownloadField.ASSEMBLING) || (state == DownloadField.WAIT_FOR_WIFI);
					if (downloadType == 1 && ((state == DownloadField.ERROR) || (state == DownloadField.PAUSE)))
					{
						enabled = true;
					}
					if (enabled)
					{
						Uri uri = DownloadDBTool.getCursorUri(DbParams.CONTENT_URI, cursor);
						if (uri == null)
						{
							// A row whose URI cannot be built ends the whole pass. The finally
							// block still closes the cursor.
							return;
						}
						ContentValues cv = DownloadDBTool.getContentValues(service, uri);
						// With the only-for-WiFi setting on, a WiFi-bound task on an unsuitable
						// network is marked WAIT_FOR_WIFI instead of being started. ASSEMBLING
						// tasks are never held back. Because the row now reads WAIT_FOR_WIFI,
						// scheduleLaterDownload puts it in pendingUris rather than on the timer.
						if (wifiOnly && shouldWaitForNetwork(networkType, type) && state != DownloadField.ASSEMBLING)
						{
							/* 当前网络不满足任务要求,设为等待wifi状态并稍后重试 */
							if (cv != null)
							{
								cv.put("state", DownloadField.WAIT_FOR_WIFI);
								DownloadDBTool.updateByUri(service, uri, cv);
							}
							scheduleLaterDownload(uri);
						}
						else
						{
							// The row is set to PAUSE first. That sends startDownloadTask into its
							// restart branch, since PAUSE is excluded from the keep-as-is checks,
							// instead of reporting the task as already running.
							cv = DownloadDBTool.getContentValues(service, uri);
							if (cv != null)
							{
								cv.put("state", DownloadField.PAUSE);
								DownloadDBTool.updateByUri(service, uri, cv);
							}
							// Only type 0 tasks may show toasts on restart.
							restartDownload(uri, type == 0);
							cv = DownloadDBTool.getContentValues(service, uri);
							// If the row still reads PAUSE after the restart call, it is changed
							// to ERROR. A row that cannot be read counts as ERROR and is left
							// alone.
							int origState = cv != null ? cv.getAsInteger("state") : DownloadField.ERROR;
							if (origState == DownloadField.PAUSE)
							{
								cv = new ContentValues();
								cv.put("state", DownloadField.ERROR);
								DownloadDBTool.updateByUri(service, uri, cv);
							}
						}
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			AspLog.e(logTag, "resumeAllDownloadTask downloadType=" + type + " fail, reason=" + e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Pauses every row of the type whose state is START, WAIT, WAIT_FOR_WIFI or ERROR. Every row,
	 * paused or not, is first taken out of pendingUris and the retry timer, so nothing restarts
	 * it.
	 */
	final void pauseAllDownloadTask(int downloadType)
	{
		Cursor cursor = DownloadDBTool.queryAll(service, downloadType);
		if (cursor == null)
		{
			return;
		}
		try
		{
			if (cursor.getCount() > 0)
			{
				int countRev = 0;
				int state = 0;
				boolean shouldPause = false;
				cursor.moveToFirst();
				do
				{
					state = cursor.getInt(cursor.getColumnIndex("state"));
					shouldPause = (state == DownloadField.START) || (state == DownloadField.WAIT) || (state == DownloadField.WAIT_FOR_WIFI) || (state == DownloadField.ERROR);
					final Uri uri = DownloadDBTool.getCursorUri(DbParams.CONTENT_URI, cursor);
					AspLog.i(logTag, "pauseAllDownloadTask uri=" + uri + ",state="
					    + state + ",pause=" + shouldPause);
					this.removePendingUri(uri);
					if (shouldPause)
					{
						final Uri uri2 = DownloadDBTool.getCursorUri(DbParams.CONTENT_URI, cursor);
						countRev += 1;
						// The first two pauses go through pauseDownload, which queues its own
						// worker. From the third on, a worker runs pauseDownloadTask directly.
						// Either way the pause itself runs off the calling thread.
						if (countRev >= 3)
						{
							ThreadUtil.queueWork(new Runnable(){
								public void run()
								{
									pauseDownloadByUri(uri2, true);
								}
							});
						}
						else
						{
							pauseDownloadByUri(uri2, false);
						}
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			AspLog.e(logTag, "pauseAllDownloadTask downloadType=" + downloadType + " fail, reason=" + e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * URIs are collected while the cursor is open and deleted only after it is closed. Silent rows
	 * that have finished are kept.
	 */
	public void cancelAllDownloadTask(int downloadType, boolean deleteFile)
	{
		Cursor cursor = DownloadDBTool.queryAll(service, downloadType);
		List<Uri> uris = new ArrayList<Uri>();
		try
		{
			if (cursor != null && cursor.getCount() > 0)
			{
				int state = 0;
				int type = 0;
				cursor.moveToFirst();
				do
				{
					state = cursor.getInt(cursor.getColumnIndex("state"));
					type = cursor.getInt(cursor.getColumnIndex("type"));
					Uri uri = DownloadDBTool.getCursorUri(DbParams.CONTENT_URI, cursor);
					if (type != 1 || state != DownloadField.END)
					{
						/* 已完成的静默下载任务保留 */
						uris.add(uri);
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			AspLog.e(logTag, "cancelAllDownload downloadType=" + downloadType + " fail, reason=" + e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		if (uris.size() > 0)
		{
			for (Uri u : uris.toArray(new Uri[uris.size()]))
			{
				// Each deletion runs synchronously on the calling thread through
				// deleteDownloadUri, with files removed when deleteFile is set.
				deleteDownloadUri(u, deleteFile, true);
			}
		}
	}

	/**
	 * Deletes unfinished rows of type 1 together with their files. When Utils.isZeroFlow4Update is
	 * true, a row counts as expired only if its "time" column is more than 604800000 ms before
	 * now. Otherwise every unfinished row counts as expired.
	 */
	final void clearExpiredDownloadTask(int downloadType, final long downTimeMin)
	{
		Cursor cursor = DownloadDBTool.queryAll(service, 1);
		if (cursor == null)
		{
			return;
		}
		final long timeMin = System.currentTimeMillis();
		long downTime = 0;
		try
		{
			if (cursor.getCount() > 0)
			{
				int state = 0;
				List<Uri> uris = new ArrayList<Uri>();
				cursor.moveToFirst();
				do
				{
					state = cursor.getInt(cursor.getColumnIndex("state"));
					downTime = cursor.getLong(cursor.getColumnIndex("time"));
					String localFile = cursor.getString(cursor.getColumnIndex("localfile"));
					boolean isExpired = Utils.isZeroFlow4Update(service) ? ((state != DownloadField.END) && (timeMin - downTime) > 604800000L) : (state != DownloadField.END);
					if (isExpired)
					{
						if (!TextUtils.isEmpty(localFile))
						{
							File file = new File(localFile);
							if (file.exists())
							{
								file.delete();
							}
						}
						// The block file that DownloadBlocks keeps for the same path is removed
						// together with the data file.
						DownloadBlocks.deleteBlkFile(service, localFile);
						uris.add(DownloadDBTool.getCursorUri(DbParams.CONTENT_URI, cursor));
					}
				}
				while (cursor.moveToNext());
				// deleteDownloadUri also reports DELETED progress, then removes the row and its
				// notification.
				for (Uri uri : uris)
				{
					deleteDownloadUri(uri, true, true);
				}
			}
		}
		catch (Exception e)
		{
			AspLog.e(logTag, "clearExpiredDownloadTask  fail, reason=" + e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	final void pauseDownloadByUri(Uri uri)
	{
		pauseDownloadByUri(uri, false);
	}

	/**
	 * With sync=false the pause is handed to pauseDownload, which queues it. With sync=true,
	 * pauseDownloadTask runs on this thread and waits for the delegate lock. A missing row is only
	 * logged.
	 */
	final void pauseDownloadByUri(Uri uri, boolean sync)
	{
		if (uri != null)
		{
			DownloadParams dp = DownloadDBTool.getDownloadParams(service, uri);
			if (dp != null)
			{
				try
				{
					if (!sync)
					{
						pauseDownload(uri.toString(), dp.downloadUrl, dp.downloadTag);
					}
					else
					{
						try
						{
							pauseDownloadTask(uri.toString(), dp.downloadUrl, dp.downloadTag);
						}
						catch (Exception e)
						{
							AspLog.e(logTag, "syncPauseDownload error,reason=" + e);
						}
					}
				}
				catch (RemoteException e)
				{
					AspLog.e(logTag, "pauseDownload uri=" + uri + " fail,reason=" + e);
				}
			}
			else
			{
				AspLog.w(logTag, "pauseDownload uri=" + uri + " fail,reason=task not exist!");
			}
		}
	}

	/**
	 * Binder entry point: it returns at once and the pause runs on a worker thread.
	 */
	public void pauseDownload(final String contentUri, final String url, final String downloadTag)
	    throws RemoteException
	{
		ThreadUtil.queueWork(new Runnable(){
			public void run()
			{
				try
				{
					pauseDownloadTask(contentUri, url, downloadTag);
				}
				catch (Exception e)
				{
					AspLog.e(logTag, "syncPauseDownload error,reason2=" + e);
				}
			}
		});
	}

	/**
	 * Loader work for the url argument is cancelled even when no row is found. Without a row,
	 * nothing else changes.
	 */
	private synchronized void pauseDownloadTask(String contentUri, String url, String downloadTag)
	    throws Exception
	{
		Uri[] uris = null;
		// The row is looked up first by product id on the download URL, then by URL, then by tag.
		// As a last resort, contentUri is parsed as a content URI.
		if (!TextUtils.isEmpty(url))
		{
			uris = DownloadDBTool.queryByDownloadUrlWithProductId(service, url);
		}
		if (uris == null && !TextUtils.isEmpty(url))
		{
			uris = DownloadDBTool.queryByDownloadUrl(service, url, url);
		}
		Uri[] uris2 = TextUtils.isEmpty(downloadTag) ? null : DownloadDBTool.queryByFileName(service, downloadTag);
		if (uris != null)
		{
			uris2 = uris;
		}
		Uri uri = uris2 != null ? uris2[0] : (!TextUtils.isEmpty(contentUri) ? Uri.parse(contentUri) : null);
		AspLog.i(logTag, "pauseDownload downloadUrl1=" + url);
		if (!TextUtils.isEmpty(url))
		{
			service.defaultLoader.cancel(url, (String) null);
			if (service.silentLoader != null)
			{
				service.silentLoader.cancel(url, (String) null);
			}
		}
		if (uri == null) return;
		removePendingUri(uri);
		ContentValues cv = DownloadDBTool.getContentValues(service, uri);
		if (cv != null)
		{
			int id = cv.getAsInteger("_id");
			int state = cv.getAsInteger("state");
			String downloadUrl = cv.getAsString("url");
			String orderUrl = cv.getAsString("order_url");
			String localFile = cv.getAsString("localfile");
			long fileLen = cv.getAsLong("filelength");
			// 等待Wi-Fi、已完成和已取消的任务不改动其状态
			if (!(state == DownloadField.ASSEMBLING || state == DownloadField.END || state == DownloadField.DELETED))
			{
				// Only rows not ASSEMBLING, END or DELETED reach this write. Their state becomes
				// PAUSE.
				cv.put("state", DownloadField.PAUSE);
				DownloadDBTool.updateByUri(service, uri, cv);
			}
			AspLog.i(logTag, "pauseDownload downloadUrl2=" + downloadUrl);
			// The order loader and the download loaders are cancelled using the URLs stored in the
			// row, which can differ from the url argument.
			if (Utils.isHttpUrl(orderUrl) && service.orderLoader != null)
			{
				service.orderLoader.cancel(orderUrl, (String) null);
			}
			if (!TextUtils.isEmpty(downloadUrl))
			{
				service.defaultLoader.cancel(downloadUrl, (String) null);
				if (service.silentLoader != null)
				{
					service.silentLoader.cancel(downloadUrl, (String) null);
				}
			}
			DownloadParams params = DownloadDBTool.getDownloadParams(service, uri);
			if (params != null && state != DownloadField.ASSEMBLING && state != DownloadField.END && state != DownloadField.DELETED)
			{
				// Progress for the broadcast comes from the partial file. When that reads 0, the
				// last value held in progressRecords is used, so listeners do not see the position
				// drop to zero.
				long currentPosition = DownloadDBTool.getDownloadStartOffset(localFile);
				if (currentPosition == 0)
				{
					ProgressRecord record = progressRecords.get(id);
					if (record != null)
					{
						currentPosition = record.progress;
					}
				}
				// Through updateProgress this also writes PAUSE and drops the progress record,
				// because the state is no longer START.
				notifyProgressSilently(id, params, currentPosition, fileLen, DownloadField.PAUSE);
			}
		}
	}

	/**
	 * Looks up the row's own URL and tag so that deleteDownloadTask resolves the same row, then
	 * deletes it synchronously. A missing row is only logged.
	 */
	private void deleteDownloadUri(Uri uri, boolean deleteFile, boolean isComplete)
	{
		if (uri == null)
		{
			return;
		}
		DownloadParams dp = DownloadDBTool.getDownloadParams(service, uri);
		if (dp != null)
		{
			try
			{
				deleteDownloadTask(uri.toString(), dp.downloadUrl, dp.downloadTag, deleteFile);
			}
			catch (Exception e)
			{
				AspLog.e(logTag, "syncDeleteDownloadFile error,reason=" + e);
			}
		}
		else
		{
			AspLog.w(logTag, "deleteDownloadFile uri=" + uri + " fail,reason=task not exist!");
		}
	}

	/**
	 * Posted to the main-thread handler with a 10 ms delay, so the binder call returns before the
	 * deletion. The deletion then runs on the main thread under the delegate lock.
	 */
	public void deleteDownloadFile(final String contentUri, final String url, final String downloadTag,
	    final boolean deleteFile)
	    throws RemoteException
	{
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				try
				{
					deleteDownloadTask(contentUri, url, downloadTag, deleteFile);
				}
				catch (Exception e)
				{
					AspLog.e(logTag, "syncDeleteDownloadFile error,reason2=" + e);
				}
			}
		}, 10);
	}

	/**
	 * Cancels all loader work for the task, removes its file where required, reports DELETED, and
	 * deletes the row and its notification.
	 */
	private synchronized void deleteDownloadTask(String contentUri, String url, String downloadTag,
	    boolean deleteFile)
	    throws Exception
	{
		// Lookup order matches pauseDownloadTask: product id, then URL, then tag, then
		// contentUri as a URI.
		Uri[] uris = null;
		if (!TextUtils.isEmpty(url))
		{
			uris = DownloadDBTool.queryByDownloadUrlWithProductId(service, url);
		}
		if (uris == null && !TextUtils.isEmpty(url))
		{
			uris = DownloadDBTool.queryByDownloadUrl(service, url, url);
		}
		Uri[] urisByTag = TextUtils.isEmpty(downloadTag) ? null : DownloadDBTool.queryByFileName(service, downloadTag);
		Uri uri = null;
		if (uris != null)
		{
			uri = uris[0];
		}
		else if (urisByTag != null)
		{
			uri = urisByTag[0];
		}
		else if (!TextUtils.isEmpty(contentUri))
		{
			uri = Uri.parse(contentUri);
		}
		AspLog.i(logTag, "deleteDownloadFile downloadUrl1=" + url);
		if (!TextUtils.isEmpty(url))
		{
			service.defaultLoader.cancel(url, (String) null);
			if (service.silentLoader != null)
			{
				service.silentLoader.cancel(url, (String) null);
			}
		}
		if (uri == null)
		{
			return;
		}
		// Taking the task out of pendingUris and the retry timer first keeps a scheduled RetryTask
		// from restarting a row that is about to disappear.
		removePendingUri(uri);
		// Defaults used when the row cannot be read. State END suppresses the "del" report, and id
		// -1 skips the progress broadcast and the notification removal.
		int state = DownloadField.END;
		String downloadUrl = null;
		String orderUrl = null;
		int id = -1;
		long startOffset = 0;
		ContentValues cv = DownloadDBTool.getContentValues(service, uri);
		if (cv != null)
		{
			downloadUrl = cv.getAsString("url");
			id = cv.getAsInteger("_id");
			state = cv.getAsInteger("state");
			orderUrl = cv.getAsString("order_url");
			AspLog.i(logTag, "deleteDownloadFile downloadUrl2=" + downloadUrl);
			if (Utils.isHttpUrl(orderUrl) && service.orderLoader != null)
			{
				service.orderLoader.cancel(orderUrl, (String) null);
			}
			if (!TextUtils.isEmpty(downloadUrl))
			{
				service.defaultLoader.cancel(downloadUrl, (String) null);
				if (service.silentLoader != null)
				{
					service.silentLoader.cancel(downloadUrl, (String) null);
				}
			}
			File file = null;
			String localFilename = cv.getAsString("localfile");
			// 手机内部下载目录中的文件总是删除
			if (deleteFile || (localFilename != null && localFilename.startsWith(DownloadField.getPhoneDownloadDirPath(service))))
			{
				if (localFilename != null)
				{
					// The offset is read before the file is deleted, so the DELETED broadcast
					// still carries how far the download got.
					startOffset = DownloadDBTool.getDownloadStartOffset(localFilename);
					try
					{
						file = new File(localFilename);
						if (file.exists())
						{
							file.delete();
						}
					}
					catch (Exception e)
					{
					}

					DownloadBlocks.deleteBlkFile(service, localFilename);
				}
			}
		}
		DownloadParams params = DownloadDBTool.getDownloadParams(service, uri);
		if (params != null)
		{
			// Falls back to the last in-memory progress, as pauseDownloadTask does.
			if (startOffset == 0)
			{
				ProgressRecord record = progressRecords.get(id);
				if (record != null)
					startOffset = record.progress;
			}
			notifyProgressSilently(id, params, startOffset, params.length, DownloadField.DELETED);
			// params.length then holds the bytes already fetched when it is passed to
			// reportDownloadStatus.
			params.length = startOffset;
			if (state != DownloadField.END)
			{
				reportDownloadStatus(id, params, "del", params.starttime);
			}
		}
		// The row is removed last, after the broadcast and the report have read its values.
		DownloadDBTool.deleteByUri(service, uri);
		if (id >= 0)
			service.removeNotifyItem(id);
	}

	/**
	 * Per-download values kept between progress calls: the last reported byte position, the last
	 * known state, the time of the last broadcast and realfilelength from the row. The time starts
	 * at 0, so the first update is never throttled. realfilelength is used to compute savedflow.
	 */
	static final class ProgressRecord
	{
		long progress;
		int state = DownloadField.UNKOWN;
		long lastUpdateTime = 0;
		long realLength = 0;
	}
	
	/**
	 * Keyed by download id. An entry is created on the first update and removed once any non-START
	 * state is reported. A ConcurrentHashMap is used because workers running startDownloadTask
	 * update it alongside the pause and delete paths.
	 */
	private Map<Integer, ProgressRecord> progressRecords = new ConcurrentHashMap<Integer, ProgressRecord>();
	/**
	 * 按提示码显示提示信息
	 * 
	 * @param code
	 * @param msg
	 */
	public void showToastMessage(int code, String msg)
	{
		Context context = service;
		Resources res = context.getResources();
		// Codes 0, 2, 3 and 6 replace msg with a fixed resource string. Code 4 adds a prefix to
		// msg, code 11 uses the download_wait4wifi_added string, and code 1 clears msg so nothing
		// shows. Any other code, 99 in this class, shows msg unchanged.
		switch (code)
		{
			case 0:
				msg = res.getString(R.string.download_failed_getxml);
				break;
			case 1:
				msg = null;
				break;
			case 2:
				msg = res.getString(R.string.download_failed_getfile);
				break;
			case 3:
				msg = res.getString(R.string.download_finished);
				break;
			case 4:
				msg = res.getString(elmero.uiframe.R.string.text_urlerror) + msg;
				break;
			case 6:
				msg = res.getString(R.string.download_callservicefailed);
				break;
			case 11:
				msg = res.getString(R.string.download_wait4wifi_added);
				break;
			default:
				break;
		}
		if (!TextUtils.isEmpty(msg))
		{
			ToastUtil.showCommonToast(context, msg, Toast.LENGTH_LONG);
		}
	}

	public static class CartoonXML
	{
		public CartoonItem[] item;
	}

	public static class CartoonItem
	{
		public int chapter;
		public String chapterId;
		public String contentCode;
		public String name;
		public int pageNum;
		public int type;
	}

	/**
	 * Returns the key stored in retryTasks that equals uri, or null. Removal then uses that stored
	 * key.
	 */
	private Uri findScheduledRetry(Uri uri)
	{
		synchronized (retryTasks)
		{
			for (Enumeration<Uri> iter = retryTasks.keys(); iter != null && iter.hasMoreElements();)
			{
				Uri scheduledUri = iter.nextElement();
				if (uri.equals(scheduledUri))
					return scheduledUri;
			}
		}
		return null;
	}

	/**
	 * Duplicates are ignored, so a task appears at most once in pendingUris.
	 */
	final void addPendingUri(Uri uri)
	{
		synchronized (pendingUris)
		{
			if (!pendingUris.contains(uri))
				pendingUris.add(uri);
		}
	}

	/**
	 * Makes task the only retry for uri: any previous task is cancelled and purged from the timer
	 * queue. The caller schedules the new task on the timer afterwards.
	 */
	private Uri scheduleRetryTask(Uri uri, TimerTask task)
	{
		synchronized (retryTasks)
		{
			TimerTask oldTask = retryTasks.remove(uri);
			if (oldTask != null)
			{
				oldTask.cancel();
				timer.purge();
			}
			retryTasks.put(uri, task);
		}
		return uri;
	}

	/**
	 * Called by RetryTask.run to clear its own entry and by removePendingUri. purge drops
	 * cancelled tasks from the timer queue even when no entry was found.
	 */
	final void cancelRetryTask(Uri uri)
	{
		Uri oldUri = findScheduledRetry(uri);
		if (oldUri != null)
		{
			synchronized (retryTasks)
			{
				TimerTask oldTask = retryTasks.remove(oldUri);
				if (oldTask != null)
					oldTask.cancel();
			}
		}
		timer.purge();
	}

	/**
	 * Takes a task out of both waiting mechanisms, the retry timer and the pending list, so
	 * neither can start it again.
	 */
	private void removePendingUri(Uri uri)
	{
		cancelRetryTask(uri);
		synchronized (pendingUris)
		{
			pendingUris.remove(uri);
		}
	}

	/**
	 * notify=true makes updateProgress skip the START throttle. The silent variant lets frequent
	 * START updates be dropped.
	 */
	final void notifyProgress(int downloadId, DownloadParams params, long currentPosition, long totalLen, int state)
	{
		updateProgress(downloadId, params, currentPosition, totalLen, state, true);
	}

	final void notifyProgressSilently(int downloadId, DownloadParams params, long currentPosition, long totalLen,
	    int state)
	{
		updateProgress(downloadId, params, currentPosition, totalLen, state, false);
	}

	/**
	 * Keeps the per-id record, writes state changes to the row, works out speed, broadcasts
	 * progress with the savedflow adjustment, updates notifications and informs listeners.
	 */
	private void updateProgress(int downloadId, DownloadParams params, long currentPosition, long totalLen, int state,
	    boolean notify)
	{
		// Calls without params or with a negative id are dropped.
		if (params == null || downloadId < 0)
		{
			AspLog.w(logTag, "updateProgress params=" + params + ",downloadId=" + downloadId);
			return;
		}
		if (state == DownloadField.ERROR)
		{
			AspLog.w(logTag, "updateProgress params=" + params + ",downloadId=" + downloadId);
		}
		ProgressRecord record = progressRecords.get(downloadId);
		boolean isNewRecord = false;
		ContentValues cv = null;
		// The first update for an id seeds the record from the row. isNewRecord then forces a
		// broadcast.
		if (record == null)
		{
			record = new ProgressRecord();
			record.progress = currentPosition;
			cv = DownloadDBTool.getContentValues(service, downloadId);
			if (cv != null)
			{
				record.state = cv.getAsInteger("state");
				record.realLength = cv.getAsLong("realfilelength");
			}
			progressRecords.put(downloadId, record);
			isNewRecord = true;
		}
		// A state change is written to the database only when it also differs from the stored
		// state. INSTALLING is never written here.
		if (state != record.state)
		{
			if (cv == null)
			{
				cv = DownloadDBTool.getContentValues(service, downloadId);
			}
			/* 状态变化要回写到数据库中 */
			if (cv != null && state != cv.getAsInteger("state")
			    && state != DownloadField.INSTALLING)
			{
				cv.put("state", state);
				DownloadDBTool.updateById(service, downloadId, cv);
			}
		}
		// 计算下载速度
		long interval = System.currentTimeMillis() - record.lastUpdateTime;
		float speed = 0;
		boolean throttled = false;
		// Throttling applies only to silent calls in START whose state did not change. Silent-type
		// tasks broadcast at most every 6000 ms, others every 1200 ms. The first START call after
		// a different state passes and records START.
		if (!notify && state == DownloadField.START)
		{
			// 下载中的进度按时间间隔节流通知
			int minInterval = params.type == DownloadField.DOWNLOAD_SILENT ? 6000 : 1200;
			if (record.state != state)
			{
				record.state = state;
			}
			else
			{
				throttled = System.currentTimeMillis() - record.lastUpdateTime <= minInterval;
			}
		}
		if (!throttled)
		{
			// A zero interval becomes 100 so the division cannot fail. Speed is in bytes per
			// second: 50000 new bytes 500 ms after the last broadcast give 100000. Backward
			// progress counts as 0.
			if (interval == 0)
			{
				interval = 100;
			}
			long diff = currentPosition - record.progress;
			speed = ((diff < 0 ? 0 : diff) * 1000) / (float) interval;
			record.lastUpdateTime = System.currentTimeMillis();
			record.progress = currentPosition;
			notify = true;
		}
		else
		{
			notify = false;
		}
		// Any state other than START ends the record, so the next START update starts fresh and is
		// flagged as first.
		if (state != DownloadField.START)
		{
			progressRecords.remove(Integer.valueOf(downloadId));
		}
		// Without a local file name, the path is read from the row. The tag becomes the display
		// name when no file name can be derived.
		if (TextUtils.isEmpty(params.localFileName))
		{
			cv = DownloadDBTool.getContentValues(service, downloadId);
			if (cv != null)
			{
				params.localFileName = cv.getAsString("localfile");
			}
		}
		String localFileName = DownloadDBTool.getFileNameFromTag(params.localFileName);
		if (TextUtils.isEmpty(localFileName))
		{
			localFileName = params.downloadTag;
		}
		if (notify || isNewRecord)
		{
			Intent intent = new Intent(IntentUtil.getDOWNLOAD_PROGRESS_ACTION(service));
			// When the row's realfilelength exceeds totalLen, the difference is reported as
			// savedflow and added to both progress and length. For example, real 12 MB, total 10
			// MB and progress 4 MB are broadcast as 6 MB of 12 MB with savedflow 2 MB.
			long savedflow = record.realLength - totalLen;
			if (savedflow > 0)
			{
				totalLen += savedflow;
				currentPosition += savedflow;
			}
			else
			{
				savedflow = 0;
			}
			intent.putExtra("orderurl", params.orderUrl);
			intent.putExtra("downurl", params.downloadUrl);
			intent.putExtra("iconurl", params.iconUrl);
			intent.putExtra("downtype", params.type);
			intent.putExtra("progress", currentPosition);
			intent.putExtra("length", totalLen);
			intent.putExtra("savedflow", savedflow);
			intent.putExtra("state", state);
			intent.putExtra("speed", speed);
			intent.putExtra("threadnum", params.downloadthreadnum);
			intent.putExtra("localfile", params.localFileName);
			intent.putExtra("restype", params.resType);
			intent.putExtra("ressubtype", params.resSubtype);
			intent.putExtra("extends", params.extendData);

			int downstate;

			// The detailed states collapse into four downstate values: 2 for finished or
			// installing, 1 for stopped or paused, 3 for error, and 0 for running, waiting and all
			// other states.
			if (state == DownloadField.END || state == DownloadField.INSTALLED || state == DownloadField.INSTALLING)
			{
				downstate = 2;
			}
			else if (state == DownloadField.STOP || state == DownloadField.PAUSE)
			{
				downstate = 1;
			}
			else if (state == DownloadField.START || state == DownloadField.WAIT)
			{
				downstate = 0;
			}
			else if (state == DownloadField.ERROR)
			{
				downstate = 3;
			}
			else
			{
				downstate = 0;
			}
			intent.putExtra("downstate", downstate);
			String packageName = params.packageName;
			if (TextUtils.isEmpty(packageName) && cv != null)
			{
				packageName = cv.getAsString("packagename");
			}
			// versioncode and the fallback package name come from cv, which is set only when this
			// call read the row: a new record, a state change or a missing file name. Otherwise
			// versioncode is 0.
			intent.putExtra("versioncode", cv != null ? cv.getAsInteger("versioncode") : 0);
			intent.putExtra("packageName", packageName);
			if (params.localFileName != null)
			{
				intent.putExtra("pluginpkg", "" + params.localFileName);
			}
			intent.putExtra("first", isNewRecord);
			service.sendBroadcast(intent);
			// Notifications change only for non-silent tasks. DELETED removes the notification. A
			// task with the notification flag gets it created or refreshed unless it is END.
			// Otherwise PAUSE updates the existing one.
			if (params.type != DownloadField.DOWNLOAD_SILENT)
			{
				if (state == DownloadField.DELETED)
				{
					service.removeNotifyItem(downloadId);
				}
				else  if (params.notification && state != DownloadField.END)
				{
					service.createNotification(downloadId, localFileName, state);
				}
				else if (state == DownloadField.PAUSE)
				{
					service.updateNotification(downloadId, state);
				}
			}
			// Listeners are keyed by order URL, falling back to the download URL when there is
			// none.
			String downloadUrl = params.orderUrl;
			if (TextUtils.isEmpty(downloadUrl))
			{
				downloadUrl = params.downloadUrl;
			}
			service.onNotifyDownloadListeners(downloadUrl, localFileName, params.localFileName, currentPosition,
			    totalLen, state, System.currentTimeMillis(), params.resType, params.resSubtype, 0, speed);
		}
		// Runs only on the END update where progress equals a positive total.
		if (totalLen > 0 && totalLen == currentPosition && state == DownloadField.END)
		{
			if (params.localFileName != null
			    && params.localFileName.startsWith(Environment.getDataDirectory().getAbsolutePath()))
			{
				// 数据目录下的文件需要放开读取和执行权限
				FileUtil.setPermissions(new File(params.localFileName).getParent(), 365, -1, -1);
				FileUtil.setPermissions(params.localFileName, 365, -1, -1);
			}
			if (params.resType == DownloadField.RESTYPE_BOOK && params.localFileName != null
			    || params.resType != DownloadField.RESTYPE_VIDEO)
			{
			}
		}
	}

	public void addListener(IDownloadListener listener)
	    throws RemoteException
	{
		service.addDownloadListener(listener);
	}

	public void removeListener(IDownloadListener listener)
	    throws RemoteException
	{
		service.removeDownloadListener(listener);
	}

	/**
	 * Retry tasks are dropped and the timer cancelled before the service stops. A cancelled Timer
	 * accepts no new tasks, so this has to be the last call on the delegate.
	 */
	public void exit(int pid)
	    throws RemoteException
	{
		retryTasks.clear();
		timer.cancel();
		service.stopSelf();
		AspLog.i(logTag, "Call downloaddelegate exit");
	}

	/**
	 * Sets the default loader's limit on simultaneous downloads; values of 0 or less become 1.
	 * When the limit shrinks, running type-0 rows beyond the new limit are paused and dispatched
	 * again, so they wait behind the others.
	 */
	public void setDownloadMaxCount(int count)
	    throws RemoteException
	{
		DownloadUrlLoader loader = service.defaultLoader;
		count = (count <= 0) ? 1 : count;
		int oldCount = loader.getSimultaneousCount();
		loader.setSimultaneousCount(count);
		if (count < oldCount)
		{
			Cursor cursor = DownloadDBTool.queryAll(service, 0);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					cursor.close();
				}
				else
				{
					List<Uri> uris = null;
					// Walks from the last row. The first count START rows met keep running and
					// every further one is collected. With a new limit of 2 and four running rows,
					// the two earliest in cursor order are collected.
					cursor.moveToLast();
					do
					{
						int state = cursor.getInt(cursor.getColumnIndex("state"));
						int type = cursor.getInt(cursor.getColumnIndex("type"));
						if (state == DownloadField.START && type == 0)
						{
							--count;
							if (count < 0)
							{
								if (uris == null)
								{
									uris = new ArrayList<Uri>();
								}
								uris.add(DownloadDBTool.getCursorUri(DbParams.CONTENT_URI, cursor));
							}
						}
					}
					while (cursor.moveToPrevious());
					cursor.close();

					if (uris != null)
					{
						// Every collected task is paused synchronously before any is restarted.
						// The restarts show no toast.
						for (Uri uri : uris)
						{
							pauseDownloadByUri(uri, true);
						}
						for (Uri uri : uris)
						{
							restartDownload(uri, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Only tasks stored as WiFi-bound can be held. They wait when the current network is not
	 * allowed for them or none is available. Any other authentic value returns false.
	 */
	final boolean shouldWaitForNetwork(int authentic, int type)
	{
		boolean pending = false;
		if (authentic == NetworkManager.APN_TYPE_WIFI)
		{
			boolean netAvailable = service.isNetworkAvailable();
			pending = !isNetworkTypeAllowed(authentic, type) || !netAvailable;
		}
		return pending;
	}

	/**
	 * Compares the task's stored network choice with the current network type, ignoring SIM state.
	 */
	final boolean isNetworkTypeAllowed(int authentic, int type)
	{
		return checkNetworkAllowed(authentic, NetworkManager.getCurrentNetworkTypeWithoutSimCheck(service), type);
	}

	/**
	 * Silent tasks need a current WiFi connection and canSupportSilentDownload. Other tasks stored
	 * as WiFi-bound but on another network may run only when the only-for-WiFi setting is off and
	 * a network is available. All remaining cases come down to service.isNetworkAvailable.
	 */
	private boolean checkNetworkAllowed(int authentic, int curNetType, int type)
	{
		boolean netAvailable = true;
		// 静默下载只在wifi下进行
		if (type == DownloadField.DOWNLOAD_SILENT)
		{
			if (curNetType == NetworkManager.APN_TYPE_WIFI)
			{
				if (service.canSupportSilentDownload())
				{
					NetworkManager.getWifiSsid(service);
				}
				else
				{
					netAvailable = false;
				}
			}
			else
			{
				netAvailable = false;
			}
		}
		else
		{
			if (authentic == NetworkManager.APN_TYPE_WIFI && curNetType != authentic)
			{
				if (!Utils.isOnlyForWiFiChecked(service))
				{
					netAvailable = service.isNetworkAvailable();
				}
				else
				{
					netAvailable = false;
				}
			}
			else
			{
				netAvailable = service.isNetworkAvailable();
			}
		}
		return netAvailable;
	}

	/**
	 * Every pending URI is moved out under the lock before any work starts. URIs put back by this
	 * loop, or by calls it makes, go into the emptied list instead of the copy being iterated.
	 */
	final void restartPendingDownloads(int downloadType)
	{
		int networkType = 0;
		List<Uri> uris = new ArrayList<Uri>();
		synchronized (pendingUris)
		{
			while (pendingUris.size() > 0)
			{
				uris.add(pendingUris.remove(0));
			}
		}
		if (uris.size() == 0)
		{
			return;
		}
		networkType = NetworkManager.getCurrentNetworkTypeWithoutSimCheck(service);
		Utils.isOnlyForWiFiChecked(service);
		ContentValues cv = null;
		for (Uri uri : uris)
		{
			cv = DownloadDBTool.getContentValues(service, uri);
			// Rows that no longer exist are dropped for good.
			if (cv == null)
			{
				removePendingUri(uri);
				continue;
			}
			int origNetType = cv.getAsInteger("authentic");
			// URIs of another download type go back untouched for the call that handles their
			// type.
			if (cv.getAsInteger("type") != downloadType)
			{
				addPendingUri(uri);
				continue;
			}

			boolean showToast = false;
			if (downloadType == DownloadField.DOWNLOAD)
			{
				/* 静默下载不要有toast */
				showToast = true;
			}
			if (downloadType != DownloadField.DOWNLOAD_SILENT)
			{
				// Allowed tasks restart as CONTINUE on this thread with retry=true. Tasks still
				// blocked go back to pendingUris.
				if (checkNetworkAllowed(origNetType, networkType, downloadType))
				{
					DownloadParams params = DownloadDBTool.getDownloadParams(service, uri);
					if (params != null)
					{
						params.taskType = DownloadField.CONTINUE;
						try
						{
							startDownloadTask(params, true, showToast);
						}
						catch (Exception e)
						{
							AspLog.e(logTag, "handleDownloadRequestExtra error,reason5=" + e);
						}
					}
				}
				else
				{
					addPendingUri(uri);
				}
			}
			else
			{
				/* 静默下载的不允许除wifi外的状态来进行启动 */
				if (!checkNetworkAllowed(origNetType, networkType, downloadType))
				{
					addPendingUri(uri);
					continue;
				}

				DownloadParams params = DownloadDBTool.getDownloadParams(service, uri);
				if (params != null)
				{
					params.taskType = DownloadField.CONTINUE;
					try
					{
						startDownloadTask(params, true, showToast);
					}
					catch (Exception e)
					{
						AspLog.e(logTag, "handleDownloadRequestExtra error,reason3=" + e);
					}
				}
			}
		}
	}

	/**
	 * Arms one RetryTask per URI and leaves a URI already scheduled alone. The delay grows with
	 * the stored failcount: (count - 1) * 5000 ms with count raised to at least 2. So 0 or 1
	 * failures wait 5000 ms, 5 wait 20000 ms and 14 wait 65000 ms. Beyond 14, or when the row is
	 * WAIT_FOR_WIFI, the URI goes to pendingUris instead.
	 */
	final void scheduleLaterDownload(Uri uri)
	{
		Uri prevUri = findScheduledRetry(uri);
		if (prevUri != null)
		{
			AspLog.i(logTag, "scheduleLaterDownload already scheduled , uri=" + prevUri);
			return;
		}
		ContentValues cv = DownloadDBTool.getContentValues(service, uri);
		if (cv == null)
		{
			AspLog.i(logTag, "scheduleLaterDownload fail, cause task not exist!");
			return;	
		}
		int count = cv.getAsInteger("failcount");
		int state = cv.getAsInteger("state");
		if (count <= 14 && state != DownloadField.WAIT_FOR_WIFI)
		{
			Timer timer = this.timer;
			TimerTask task = new RetryTask(uri, this);
			// The task is entered in retryTasks before the timer can fire it, so its own
			// cancelRetryTask call finds the entry.
			scheduleRetryTask(uri, task);
			if (count < 2)
			{
				count = 2;
			}
			AspLog.i(logTag, "It will scheduleLaterDownload after " + (count - 1) * 5000 + " ms.");
			timer.schedule(task, (count - 1) * 5000);
		}
		else
		{
			AspLog.i(logTag, "scheduleLaterDownload fail, cause exceed 14 times or state=" + state);
			this.addPendingUri(uri);
		}
	}

	/**
	 * Main start path, run under the delegate lock. It normalises the URLs and picks the row and
	 * local file. It then reuses the row (resume, install, report as running) or creates one.
	 * Finally it builds a parser and hands the URL to the silent, default or order loader. Returns
	 * the final tag, null when refused, or an empty string when a matched row cannot be read.
	 */
	private synchronized String startDownloadTask(DownloadParams params, boolean retry, boolean showToast)
			throws Exception
	{
		String orderUrl = params.orderUrl;
		String downloadUrl = params.downloadUrl;
		String downloadTag = params.downloadTag;
		long fileLength = params.length;
		boolean notify = params.notification;
		String reportUrl = params.reportUrl;
		int resType = params.resType;
		int resSubType = params.resSubtype;
		byte taskType = params.taskType;
		byte[] extendData = params.extendData;
		Uri[] uris = null;
		Uri uri = null;
		ContentValues cv = null;
		// Batch tasks never show toasts, whatever the caller passed.
		if (params.isInBatchDownload)
		{
			showToast = false;
		}
		// When both URLs match, only the field that fits is kept: an order-style URL survives as
		// orderUrl, any other as downloadUrl.
		if (CompareUtil.compareString(params.downloadUrl, params.orderUrl))
		{
			if (OrderUrl.isOrderUrl(params.downloadUrl))
			{
				params.downloadUrl = null;
			}
			else
			{
				params.orderUrl = null;
			}
		}
		// An orderUrl that is neither an order URL nor an order-patch URL is a plain file address.
		// It moves into downloadUrl and no order step is needed.
		if (TextUtils.isEmpty(params.downloadUrl) && !TextUtils.isEmpty(params.orderUrl)&& !OrderUrl.isOrderUrl(params.orderUrl)  && !OrderUrl.isOrderPatchUrl(params.orderUrl))
		{
			params.downloadUrl = params.orderUrl;
			params.orderUrl = null;
			downloadUrl = params.downloadUrl;
			orderUrl = null;
		}
		// A given tag identifies a row by file name. That row's stored URLs fill any the request
		// left empty.
		if (!TextUtils.isEmpty(downloadTag))
		{
			uris = DownloadDBTool.queryByFileName(service, downloadTag);
			if (uris != null && uris.length > 0)
			{
				uri = uris[0];
				cv = DownloadDBTool.getContentValues(service, uri);
				if (cv == null)
				{
					return "";
				}
				if (TextUtils.isEmpty(downloadUrl))
				{
					downloadUrl = cv.getAsString("url");
				}
				if (TextUtils.isEmpty(orderUrl))
				{
					orderUrl = cv.getAsString("order_url");
				}
				if (TextUtils.isEmpty(reportUrl))
				{
					reportUrl = cv.getAsString("report_url");
				}
			}
		}
		// 为1时需要先通过订购地址获取真正的下载地址
		int orderFail;
		Uri[] taskUris;
		// Order path: there is no direct download URL yet. A row found by order URL supplies the
		// resolved URL and resource fields. The order step is skipped (orderFail 0) only when that
		// URL is http; otherwise the order must be fetched again.
		if (!TextUtils.isEmpty(orderUrl) && (TextUtils.isEmpty(downloadUrl) || OrderUrl.isOrderUrl(downloadUrl)))
		{
			if (downloadTag == null)
			{
				downloadTag = "";
			}
			taskUris = DownloadDBTool.queryByDownloadUrl(service, orderUrl, null);
			if (taskUris != null && taskUris.length > 0)
			{
				uri = taskUris[0];
				cv = DownloadDBTool.getContentValues(service, uri);
				if (cv == null)
				{
					return "";
				}
				downloadUrl = cv.getAsString("url");
				reportUrl = cv.getAsString("report_url");
				taskType = cv.getAsByte("tasktype");
				resType = cv.getAsInteger("resource_type");
				resSubType = cv.getAsInteger("resource_subtype");
				downloadTag = buildLegalFileName(downloadUrl, reportUrl,
						TextUtils.isEmpty(downloadTag) ? cv.getAsString("localfile") : downloadTag, taskType,
						resType, resSubType);
				orderFail = Utils.isHttpUrl(downloadUrl) ? 0 : 1;
			}
			else
			{
				orderFail = 1;
			}
		}
		else
		{
			// Direct path: find a row by URL, take its file as the tag if none was given, and
			// normalise the tag into a full path.
			if (TextUtils.isEmpty(downloadUrl) && TextUtils.isEmpty(orderUrl))
			{
				taskUris = null;
			}
			else
			{
				taskUris = DownloadDBTool.queryByDownloadUrl(service, orderUrl, downloadUrl);
			}
			if (TextUtils.isEmpty(downloadTag) && taskUris != null && taskUris.length > 0)
			{
				uri = taskUris[0];
				cv = DownloadDBTool.getContentValues(service, uri);
				if (cv == null)
				{
					return "";
				}
				downloadTag = cv.getAsString("localfile");
			}
			downloadTag = buildLegalFileName(downloadUrl, reportUrl, downloadTag, taskType, resType, resSubType);
			if (TextUtils.isEmpty(downloadTag))
			{
				uris = null;
			}
			else
			{
				uris = DownloadDBTool.queryByFileName(service, downloadTag);
			}
			// For example, a path ending in app.apk becomes app(1).apk, or app(2).apk when that is
			// taken too.
			if (uris != null && taskUris == null && (!TextUtils.isEmpty(downloadUrl) || !TextUtils.isEmpty(orderUrl)))
			{
				// 同名文件已被其他任务占用,换一个新的文件名
				String newTag = makeUniqueFileName(downloadTag);
				AspLog.i(logTag, "handleDownloadRequest downloadTag already exists, find new one to replace it, old="
						+ downloadTag + ",new=" + newTag);
				if (TextUtils.isEmpty(newTag))
				{
					uris = null;
				}
				else
				{
					uris = DownloadDBTool.queryByFileName(service, newTag);
				}
				downloadTag = newTag;
			}
			orderFail = 0;
		}
		// When no row matches the URLs, a row found by file name is treated as this task's row.
		if (taskUris == null)
		{
			taskUris = uris;
		}
		params.downloadTag = downloadTag;
		AspLog.i(logTag, "handleDownloadRequest orderUrl=" + orderUrl + ",downloadUrl=" + downloadUrl + ",tag="
				+ downloadTag + ",tasks=" + taskUris);

		DownloadParser dh;
		int downloadId;
		boolean showContinue;

		// Existing row: resume it, report it as running or finished, or restart it.
		if (taskUris != null)
		{
			uri = taskUris[0];
			cv = DownloadDBTool.getContentValues(service, uri);
			if (cv == null)
			{
				return "";
			}
			downloadId = (int) ContentUris.parseId(uri);
			int state = cv.getAsInteger("state");
			String localFileName = cv.getAsString("localfile");
			int origtype = cv.getAsInteger("type");
			byte origResType = cv.getAsByte("resource_type");
			int origResSubtype = cv.getAsInteger("resource_subtype");
			int reasoncode = cv.getAsInteger("reasoncode");
			File file = null;
			if (localFileName != null)
			{
				file = new File(localFileName);
			}
			// A type change is accepted only from a silent row. The row takes the caller's type
			// and counts as paused unless finished, so it is restarted below.
			if (origtype != params.type)
			{
				// 只有静默下载的任务可以转为当前类型
				if (origtype != DownloadField.DOWNLOAD_SILENT)
				{
					return downloadTag;
				}
				cv.put("type", params.type);
				DownloadDBTool.updateByUri(service, uri, cv);
				long currentPosition = DownloadDBTool.getDownloadStartOffset(localFileName);
				notifyProgressSilently(downloadId, params, currentPosition, fileLength, state);
				if (state != DownloadField.END)
				{
					state = DownloadField.PAUSE;
				}
			}
			
			// differentRestype is true when the resource type or subtype changed, the old row was
			// not silent, and either side is an APK. Such a row must not reuse its old file.
			boolean differentRestype = !(resType == origResType && resSubType == origResSubtype || origtype == DownloadField.DOWNLOAD_SILENT)
					&& (resType == DownloadField.RESTYPE_APK || origResType == DownloadField.RESTYPE_APK);
			// completed means the row reached END, INSTALLING or INSTALLED and the task is not a
			// plugin.
			boolean completed = taskType != DownloadField.PLUGIN && (state == DownloadField.INSTALLED || state == DownloadField.END || state == DownloadField.INSTALLING);
			// Keep-as-is branch: same resource, not paused, failed or deleted, not a plugin, and
			// either unfinished or finished with the file still present.
			if (!differentRestype && state != DownloadField.PAUSE && state != DownloadField.ERROR && state != DownloadField.DELETED && taskType != DownloadField.PLUGIN
					&& (!completed || file != null && file.exists()))
			{
				if (state == DownloadField.WAIT || state == DownloadField.START || state == DownloadField.ASSEMBLING)
				{
					// 任务正在进行中
					String msg = service.getString(R.string.download_taskexists);
					if (showToast)
						showToastMessage(99, msg);
					ProgressRecord record = progressRecords.get(downloadId);
					long currentPosition = 0L;
					if (record != null)
					{
						currentPosition = record.progress;
					}
					// Missing lengths are filled from the row. A silent update then refreshes
					// listeners with the last known position before the existing tag is returned.
					long totalLen = cv.getAsInteger("filelength");
					if (params.length == 0)
					{
						params.length = totalLen;
					}
					if (params.reallength == 0)
					{
						params.reallength = cv.getAsLong("filelength");
					}
					notifyProgressSilently(downloadId, params, currentPosition, totalLen, state);
					return DownloadDBTool.getDownloadTag(service, uri);
				}
				if (state != DownloadField.WAIT_FOR_WIFI)
				{
					// A finished file is not fetched again. Non-silent tasks with a stored package
					// name go to the installer, and the existing tag is returned.
					if (completed && file != null && file.exists())
					{
						String msg = service.getString(R.string.download_finished);
						if (showToast)
							showToastMessage(99, msg);
						params.length = cv.getAsLong("filelength");
						if (!TextUtils.isEmpty(cv.getAsString("packagename")) && params.type != DownloadField.DOWNLOAD_SILENT)
						{
							try
							{
								InstallHelper.installPackage(service, file.getAbsolutePath());
							}
							catch (Exception e)
							{
								AspLog.w(logTag, "installPackage fail,reason=" + e + ",file=" + file);
							}
						}
						return DownloadDBTool.getDownloadTag(service, uri);
					}
					String msg = service.getString(R.string.download_taskexists);
					if (showToast)
						showToastMessage(99, msg);
					AspLog.e(logTag, "startDownload error: state=" + state);
					// Any other state reaching this point, for example STOP, is refused with null.
					return null;
				}
				// 等待wifi的任务按本次的网络选择继续
				if (params.onlywifi)
				{
					// authentic records the network choice, APN_TYPE_WIFI for WiFi-only and 16
					// otherwise. shouldWaitForNetwork and checkNetworkAllowed read it later.
					cv.put("authentic", NetworkManager.APN_TYPE_WIFI);
				}
				else
				{
					cv.put("authentic", 16);
				}
				fileLength = cv.getAsLong("filelength");
				if (params.length == 0)
				{
					params.length = fileLength;
				}
				if (params.reallength == 0)
				{
					params.reallength = cv.getAsLong("filelength");
				}
				cv.put("url", downloadUrl);
				DownloadDBTool.updateByUri(service, uri, cv);
				// The waiting task resumes with a new parser and no "continue" toast.
				dh = createParser(uri, params);
				showContinue = false;
			}
			else
			{
				// 先取消正在进行的下载,再重新开始
				DownloadParams dp = DownloadDBTool.getDownloadParams(service, uri);
				
				if(dp != null && !TextUtils.isEmpty(dp.downloadUrl)){
					AspLog.w(logTag, "cancelDownloading downloadUrl=" + dp.downloadUrl);
					if (!TextUtils.isEmpty(dp.downloadUrl))
					{
						service.defaultLoader.cancel(dp.downloadUrl, (String) null);
						if (service.silentLoader != null)
						{
							service.silentLoader.cancel(dp.downloadUrl, (String) null);
						}
					}
					if (!TextUtils.isEmpty(dp.orderUrl))
					{
						AspLog.w(logTag, "cancelDownloading downloadUrl=" + dp.orderUrl);
						DataLoader.getDefault(service).cancel(dp.orderUrl, (String) null);
					}
				}else{
					AspLog.w(logTag, "cancelDownloading fail, uri=" + uri + ",reason=task not exist");
				}
				if (!TextUtils.isEmpty(orderUrl))
				{
					cv.put("order_url", orderUrl);
				}
				// Only starts with retry=true reset failcount. RetryTask passes false, so its
				// count keeps growing.
				if (retry)
				{
					cv.put("failcount", 0);
				}
				if (params.extendData == null)
				{
					params.extendData = cv.getAsByteArray("extends");
				}
				// The row is set to WAIT. Dispatch below may change it to WAIT_FOR_WIFI.
				cv.put("state", DownloadField.WAIT);
				if (orderFail == 0)
				{
					params.orderUrl = cv.getAsString("order_url");
					params.reportUrl = cv.getAsString("report_url");
					// The partial file is kept only when the resource type is unchanged, the file
					// exists inside the download directory, the row has not expired and the task
					// is not a plugin.
					if (!differentRestype && localFileName != null && file.exists()
							&& localFileName.startsWith(DownloadField.getDownloadDirPath(service))
							&& !DownloadDBTool.checkTaskIfExpired(cv) && taskType != DownloadField.PLUGIN)
					{
						// 已有的文件可以继续使用
						params.reallength = cv.getAsLong("realfilelength");
						fileLength = cv.getAsLong("filelength");
						params.length = fileLength;
					}
					else
					{
						// 重新下载,删除旧文件
						completed = false;
						// Otherwise a new path is chosen, the old file and its block file are
						// deleted, and the row is reset to offset 0 with a new start time.
						downloadTag = buildDownloadPath(downloadTag);
						params.downloadTag = downloadTag;
						String localName = DownloadDBTool.getFileNameFromTag(downloadTag);
						if (file != null)
						{
							try
							{
								if (file.exists())
								{
									file.delete();
								}
							}
							catch (Exception e)
							{
							}
							DownloadBlocks.deleteBlkFile(service, file.getAbsolutePath());
						}
						// A resource type change also replaces the stored type and lengths with
						// the request's values. Otherwise the stored length is kept.
						if (differentRestype)
						{
							cv.put("resource_type", resType);
							cv.put("resource_subtype", resSubType);
							cv.put("filelength", params.length);
							if (params.reallength > 0)
							{
								cv.put("realfilelength", params.reallength);
							}
						}
						else
						{
							fileLength = cv.getAsLong("filelength");
							params.length = fileLength;
						}
						cv.put("startoffset", 0);
						if (!TextUtils.isEmpty(params.packageName))
						{
							cv.put("packagename", params.packageName);
						}
						cv.put("localfile", downloadTag);
						cv.put("fileName", localName);
						if (params.starttime == 0)
						{
							params.starttime = System.currentTimeMillis();
						}
						cv.put("time", params.starttime);
					}
				}
				if (params.onlywifi)
				{
					cv.put("authentic", NetworkManager.APN_TYPE_WIFI);
				}
				else
				{
					cv.put("authentic", 16);
				}
				cv.put("url", downloadUrl);
				DownloadDBTool.updateByUri(service, uri, cv);
				if (orderFail == 0)
				{
					dh = createParser(uri, params);
					if (completed && resSubType == DownloadField.RES_SUB_DIFF_APK)
					{
						boolean queue = state == DownloadField.PAUSE;
						if (state == DownloadField.ERROR && reasoncode != 0)
						{
							if (reasoncode == 1)
							{
								queue = true;
							}
							else
							{
								if (showToast)
								{
									showToastMessage(99, "增量升级出错，请使用全量升级");
								}
								return DownloadDBTool.getDownloadTag(service, uri);
							}
						}
						if (queue)
						{
							final DownloadParser parser = dh;
							ThreadUtil.queueWork(new Runnable()
							{
								public void run()
								{
									parser.assembleApk();
								}
							});
							return DownloadDBTool.getDownloadTag(service, uri);
						}
					}
				}
				else
				{
					// The real download URL is still unknown, so an OrderParser handles the first
					// request against the order URL.
					dh = new OrderParser(this, uri, params);
				}
				// A restarted task may show the "continue" toast at dispatch.
				showContinue = showToast;
			}
		}
		else
		{
			// New row path. The request is refused with null when params reports an invalid URL,
			// or when a direct download has no usable file name.
			if (!params.isValidUrl() || TextUtils.isEmpty(downloadTag) && orderFail == 0)
			{
				String msg = service.getString(R.string.download_urlisnull);
				if (showToast)
				{
					showToastMessage(99, msg);
				}
				AspLog.e(logTag, "startDownload error: downloadUrl is invalid url=" + params.downloadUrl
						+ ",orderurl=" + params.orderUrl);
				return null;
			}
			// Code 11 announces that the task waits for WiFi. Code 1 maps to no message, so on a
			// usable network nothing is shown.
			if (showToast && !params.isInBatchDownload)
			{
				if (params.onlywifi && !NetworkManager.isWLANNetwork(service))
				{
					showToastMessage(11, null);
				}
				else
				{
					showToastMessage(1, null);
				}
			}
			// buildDownloadPath turns the tag into the final file path, which becomes both the tag
			// and the local file name.
			downloadTag = buildDownloadPath(downloadTag);
			params.downloadTag = downloadTag;
			params.localFileName = downloadTag;
			String localName = DownloadDBTool.getFileNameFromTag(downloadTag);

			cv = new ContentValues();
			
			if (!TextUtils.isEmpty(params.iconUrl))
			{
				cv.put("iconurl", params.iconUrl);
			}

			cv.put("order_url", orderUrl);
			cv.put("url", downloadUrl);
			
			if (!TextUtils.isEmpty(reportUrl))
			{
				cv.put("report_url", reportUrl);
			}
			cv.put("startoffset", 0);
			cv.put("filelength", fileLength);
			cv.put("realfilelength", params.reallength);
			if (!TextUtils.isEmpty(params.packageName))
			{
				cv.put("packagename", params.packageName);
			}
			cv.put("localfile", downloadTag);
			cv.put("fileName", localName);
			cv.put("type", params.type);
			cv.put("referer", params.referer);
			if (params.starttime == 0)
			{
				params.starttime = System.currentTimeMillis();
			}
			cv.put("time", params.starttime);
			cv.put("failcount", 0);
			// WiFi-only tasks start as WAIT_FOR_WIFI and others as WAIT. Dispatch below can still
			// change this.
			if (params.onlywifi)
			{
				cv.put("authentic", NetworkManager.APN_TYPE_WIFI); // 当用户选择只在wifi下下载，修改数据库中字段
				cv.put("state", DownloadField.WAIT_FOR_WIFI);
			}
			else
			{
				cv.put("state", DownloadField.WAIT);
				cv.put("authentic", 16);
			}
			if (resType > 0)
			{
				cv.put("resource_type", resType);
			}
			if (resSubType > 0)
			{
				cv.put("resource_subtype", resSubType);
			}
			if (extendData != null)
			{
				cv.put("extends", extendData);
			}
			cv.put("notification", notify);
			
			// NEWTASK is stored as CONTINUE, the same task type restartDownload and RetryTask use
			// when they dispatch from the row.
			if (taskType != DownloadField.NEWTASK)
				cv.put("tasktype", taskType);
			else
				cv.put("tasktype", DownloadField.CONTINUE);
			/*
			 * 重新下载时避免另插入一个相同地址的新数据库项
			 */
			Uri[] existUris = DownloadDBTool.queryByDownloadUrl(service, orderUrl, downloadUrl);
			if (existUris != null && existUris.length > 0)
			{
				uri = existUris[0];
				DownloadDBTool.updateByUri(service, uri, cv);
				AspLog.i(logTag, "handleDownloadRequestExtra update exist taskuri=" + uri);
			}
			else
			{
				uri = DownloadDBTool.insert(service, cv);
			}
			downloadId = (int) ContentUris.parseId(uri);
			if (orderFail == 0)
			{
				dh = createParser(uri, params);
			}
			else
			{
				dh = new OrderParser(this, uri, params);
			}
			// Only a newly written row reports "start".
			reportDownloadStatus(downloadId, params, "start", params.starttime);
			showContinue = false;
		}
		long downloadBytes;
		// Expired rows and plugin tasks start from byte 0 and the parser deletes the old file. All
		// others resume from the stored offset.
		if (!DownloadDBTool.checkTaskIfExpired(cv) && taskType != DownloadField.PLUGIN)
		{
			downloadBytes = DownloadDBTool.getDownloadStartOffset(service, uri, false);
		}
		else
		{
			downloadBytes = 0L;
			dh.deleteOldFile();
		}
		// The task is starting now, so it leaves pendingUris and any retry timer.
		this.removePendingUri(uri);
		if (orderFail == 0)
		{
			// Direct download dispatch. Silent tasks use the silent loader and need WiFi.
			// WiFi-only tasks, with the setting on, use the default loader only on WiFi. All
			// others need just a network. A blocked task becomes WAIT_FOR_WIFI and goes to
			// scheduleLaterDownload; with no network at all the task is marked failed.
			if (params.getType() == DownloadField.DOWNLOAD_SILENT)
			{
				if (isNetworkTypeAllowed(NetworkManager.APN_TYPE_WIFI, params.type))
				{
					cv.put("state", DownloadField.WAIT);
					DownloadDBTool.updateByUri(service, uri, cv);
					notifyProgressSilently(downloadId, params, downloadBytes, fileLength, DownloadField.WAIT);
					if (showContinue)
					{
						showToastMessage(99, service.getString(R.string.download_continue));
					}
					DataLoader loader = service.silentLoader;
					IHttpHeaderMaker headerMaker = null;
					// A multi-thread parser supplies the range header for its current block. Other
					// parsers get a header built from the start offset and file length.
					if(dh instanceof MultiThreadDownloadParser){
						headerMaker = ((MultiThreadDownloadParser)dh).getHeaderMaker(((MultiThreadDownloadParser)dh).getCurrentDownloadBlock());
					}else{
						headerMaker = service.getHeaderMaker(downloadBytes, fileLength, resType, resSubType,
								params.getReferer());
					}
					loader.loadUrl(downloadUrl, (String) null, headerMaker, (AbstractDataParser) dh);
				}
				else
				{
					cv.put("state", DownloadField.WAIT_FOR_WIFI);
					DownloadDBTool.updateByUri(service, uri, cv);
					scheduleLaterDownload(uri);
					notifyProgressSilently(downloadId, params, downloadBytes, fileLength, DownloadField.WAIT_FOR_WIFI);
				}
			}
			else if (Utils.isOnlyForWiFiChecked(service) && params.onlywifi)
			{
				if (isNetworkTypeAllowed(NetworkManager.APN_TYPE_WIFI, params.type))
				{
					cv.put("state", DownloadField.WAIT);
					DownloadDBTool.updateByUri(service, uri, cv);
					notifyProgressSilently(downloadId, params, downloadBytes, fileLength, DownloadField.WAIT);
					DataLoader loader = service.defaultLoader;
					if (showContinue)
					{
						showToastMessage(99, service.getString(R.string.download_continue));
					}
					IHttpHeaderMaker headerMaker = null;
					if(dh instanceof MultiThreadDownloadParser){
						headerMaker = ((MultiThreadDownloadParser)dh).getHeaderMaker(((MultiThreadDownloadParser)dh).getCurrentDownloadBlock());
					}else{
						headerMaker = service.getHeaderMaker(downloadBytes, fileLength, resType, resSubType,
								params.getReferer());
					}
					loader.loadUrl(downloadUrl, (String) null, headerMaker, (AbstractDataParser) dh);
				}
				else
				{
					cv.put("state", DownloadField.WAIT_FOR_WIFI);
					DownloadDBTool.updateByUri(service, uri, cv);
					scheduleLaterDownload(uri);
					notifyProgressSilently(downloadId, params, downloadBytes, fileLength, DownloadField.WAIT_FOR_WIFI);
				}
			}
			else if (service.isNetworkAvailable())
			{
				notifyProgressSilently(downloadId, params, downloadBytes, fileLength, DownloadField.WAIT);
				DataLoader loader = service.defaultLoader;
				if (showContinue)
				{
					showToastMessage(99, service.getString(R.string.download_continue));
				}
				IHttpHeaderMaker headerMaker = null;
				if(dh instanceof MultiThreadDownloadParser){
					headerMaker = ((MultiThreadDownloadParser)dh).getHeaderMaker(((MultiThreadDownloadParser)dh).getCurrentDownloadBlock());
				}else{
					headerMaker = service.getHeaderMaker(downloadBytes, fileLength, resType, resSubType,
							params.getReferer());
				}
				loader.loadUrl(downloadUrl, (String) null, headerMaker, ((AbstractDataParser) dh));
			}
			else
			{
				markDownloadFailed(downloadId, params);
			}
		}
		else if (params.getType() == DownloadField.DOWNLOAD_SILENT)
		{
			// Order dispatch follows the same pattern with the order loader. Silent tasks also
			// need canSupportSilentDownload.
			if (isNetworkTypeAllowed(NetworkManager.APN_TYPE_WIFI, params.type)
					&& service.canSupportSilentDownload())
			{
				cv.put("state", DownloadField.WAIT);
				DownloadDBTool.updateByUri(service, uri, cv);
				notifyProgressSilently(downloadId, params, downloadBytes, fileLength, DownloadField.WAIT);
				service.orderLoader.loadUrl(orderUrl, (String) null,
						service.getHeaderMaker(downloadBytes, fileLength, resType, resSubType, params
								.getReferer()), (AbstractDataParser) dh);
			}
			else
			{
				cv.put("state", DownloadField.WAIT_FOR_WIFI);
				DownloadDBTool.updateByUri(service, uri, cv);
				scheduleLaterDownload(uri);
				notifyProgressSilently(downloadId, params, downloadBytes, fileLength, DownloadField.WAIT_FOR_WIFI);
			}
		}
		else if (service.isNetworkAvailable())
		{
			if (showContinue)
			{
				showToastMessage(99, service.getString(R.string.download_continue));
			}
			notifyProgressSilently(downloadId, params, downloadBytes, fileLength, DownloadField.WAIT);
			service.orderLoader.loadUrl(orderUrl, (String) null, service.getHeaderMaker(downloadBytes, fileLength,
					resType, resSubType, params.getReferer()), (AbstractDataParser) dh);
		}
		else
		{
			AspLog.i(logTag, "isNetworkAvailable = " + NetworkManager.isNetworkAvailable(service) + ",isNetworkAvailable = "
					+ NetworkManager.isNetworkAvailable(service) + ",isCMCCNetwork = "
					+ NetworkManager.isCMCCNetwork(service) + ",isCmccLogged = "
					+ CmccUtil.isCmccLogged() + ",checkCmcc = " + CmccUtil.checkCmcc());
			markDownloadFailed(downloadId, params);
		}
		return downloadTag;
	}

	/**
	 * Silent tasks always get one thread. Others choose by network class: 3G gives 2, 4G or no
	 * class gives 3, anything else 1. The count is stored in params, and progress broadcasts
	 * report it.
	 */
	private DownloadParser createParser(Uri uri, DownloadParams params)
	{
		int threadNum = 1;
		if (params.type != DownloadField.DOWNLOAD_SILENT)
		{
			// 按当前网络类别决定下载线程数
			int networkClass = NetworkManager.getCurrentNetworkClass(service);
			if (networkClass == NetworkManager.NETWORK_CLASS_3_G)
			{
				threadNum = 2;
			}
			else if (networkClass == NetworkManager.NETWORK_CLASS_4_G || networkClass == NetworkManager.NETWORK_CLASS_NONE)
			{
				threadNum = 3;
			}
		}
		params.downloadthreadnum = threadNum;
		return new MultiThreadDownloadParser(this, threadNum, uri, params);
	}

	/**
	 * Builds a full local path from the tag or, failing that, from the URL. The name is made
	 * legal, given an extension that fits the resource type, stripped of any directory and placed
	 * in the download directory.
	 */
	private String buildLegalFileName(String downloadUrl, String reportUrl, String downloadTag, byte taskType,
			int resType, int resSubType)
	{
		if (TextUtils.isEmpty(downloadTag) && downloadUrl != null)
		{
			downloadTag = FileUtil.getFileNameFromUrl(downloadUrl);
		}
		downloadTag = FileUtil.getLegalFileName(downloadTag);
		if (TextUtils.isEmpty(downloadTag))
		{
			// Fallback name from the current time in hex, so an unusable name still yields a file.
			downloadTag = String.format("file%x", System.currentTimeMillis());
		}
		// Plugins, and tasks with a report URL, get .apk unless the name already ends in .apk or
		// .wgt. This applies only when resource type is at most 7 and task type is not OTHER.
		if ((taskType == DownloadField.PLUGIN || !TextUtils.isEmpty(reportUrl)) && downloadTag != null
				&& taskType != DownloadField.OTHER && resType <= 7)
		{
			String lowerCaseName = downloadTag.toLowerCase();
			if (!Utils.endWith(lowerCaseName, new String[] { ".apk", ".wgt" }))
			{
				downloadTag = downloadTag + ".apk";
			}
		}
		if (resType == DownloadField.RESTYPE_MUSIC && downloadTag != null)
		{
			String lowerCaseName = downloadTag.toLowerCase();
			if (!Utils.endWith(lowerCaseName, new String[] { ".mp3" }))
			{
				downloadTag = downloadTag + ".mp3";
			}
		}
		
		if (resType == DownloadField.RESTYPE_BOOK && downloadTag != null)
		{
			String lowerCaseName = downloadTag.toLowerCase();
			if (!Utils.endWith(lowerCaseName, new String[] { ".meb"}))
			{
				downloadTag = downloadTag + ".meb";
			}
		}
		
		if (resType == DownloadField.RESTYPE_VIDEO && downloadTag != null)
		{
			String lowerCaseName = downloadTag.toLowerCase();
			if (!Utils.endWith(lowerCaseName, new String[] { ".mp4", ".3gp" }))
			{
				downloadTag = downloadTag + ".mp4";
			}
		}
		
		if(resType == DownloadField.RESTYPE_COMIC && downloadTag != null){
			if(resSubType == DownloadField.RES_SUB_TYPE_ANIMATION){
				String lowerCaseName = downloadTag.toLowerCase();
				if (!Utils.endWith(lowerCaseName, new String[] { ".mp4" })){
					downloadTag = downloadTag + ".mp4";
				}
			}else if(resSubType == DownloadField.RES_SUB_TYPE_COMIC){
				String lowerCaseName = downloadTag.toLowerCase();
				if (!Utils.endWith(lowerCaseName, new String[] { ".cmmh" })){
					downloadTag = downloadTag + ".cmmh";
				}
			}
		}else if(resType == DownloadField.RESTYPE_CARTOON && downloadTag != null){
			String lowerCaseName = downloadTag.toLowerCase();
			if (!Utils.endWith(lowerCaseName, new String[] { ".mp4" })){
				downloadTag = downloadTag + ".mp4";
			}
		}
		// Only the part after the last slash is kept, unless that slash is the first character. So
		// "/d/x/app" becomes "app" and then gets the download directory prefix, while "/app" stays
		// an absolute path.
		int index = downloadTag.lastIndexOf('/');
		if (index > 0)
		{
			downloadTag = downloadTag.substring(index + 1);
		}
		String localTag = FileUtil.clearIllegalChar(downloadTag);
		if (!localTag.startsWith("/"))
		{
			localTag = DownloadField.getDownloadDirPath(service) + localTag;
		}
		// APK and game types always end up containing .apk. The test is contains, so a name like
		// "a.apk.tmp" is left unchanged.
		if (!localTag.contains(".apk") && (resType == DownloadField.RESTYPE_APK || resType == DownloadField.RESTYPE_GAME))
		{
			localTag += ".apk";
		}
		return localTag;
	}

	/**
	 * Inserts an increasing counter before the extension until queryByFileName finds no row.
	 * "dir/app.apk" tries "dir/app(1).apk", then "dir/app(2).apk", and so on. A dot at position 0
	 * does not count as an extension, and the loop ends only with a free name.
	 */
	final String makeUniqueFileName(String downloadTag)
	{
		String ext = "";
		String fileBaseName = downloadTag;
		int base = 1;
		int index = downloadTag.lastIndexOf('.');
		if (index > 0)
		{
			fileBaseName = downloadTag.substring(0, index);
			ext = downloadTag.substring(index);
		}
		while (true)
		{
			String checkName = String.format("%s(%d)%s", fileBaseName, base++, ext);
			Uri[] uris = DownloadDBTool.queryByFileName(service, checkName);
			if (uris == null)
			{
				return checkName;
			}
		}
	}

	/**
	 * A directory part is kept only if it exists and lies inside a download directory; otherwise
	 * the default download directory is used. A trailing slash gets a name from the current time,
	 * and a missing extension becomes apk. So "/d/app" inside the download directory yields
	 * "/d/app.apk", and "name." yields "name.apk". The result passes through Utils.zeroFileLength
	 * before it is returned.
	 */
	final String buildDownloadPath(String fileName)
	{
		int index = fileName.lastIndexOf('/');
		String pathPrefix = DownloadField.getDownloadDirPath(service);
		if (index >= 0)
		{
			String prefix = fileName.substring(0, index + 1);
			String suffix = index < fileName.length() - 1 ? fileName.substring(index + 1) : "";
			if (TextUtils.isEmpty(suffix))
				suffix = Long.valueOf(System.currentTimeMillis()).toString();
			fileName = suffix;
			if (prefix == null)
			{
				pathPrefix = DownloadField.getDownloadDirPath(service);
			}
			else
			{
				File pref = new File(prefix);
				if (!pref.exists() || !isInsideDownloadDir(prefix))
				{
					pathPrefix = DownloadField.getDownloadDirPath(service);
				}
				else
				{
					pathPrefix = prefix;
				}
			}
		}
		final String ext = "apk";
		String extstr = ext;
		String basestr = fileName;
		index = fileName.lastIndexOf('.');
		if (index > 0)
		{
			basestr = fileName.substring(0, index);
			if (index < fileName.length() - 1)
			{
				extstr = fileName.substring(index + 1);
			}
		}
		if (TextUtils.isEmpty(extstr))
		{
			extstr = ext;
		}
		fileName = basestr + "." + extstr;
		fileName = pathPrefix + fileName;
		Utils.zeroFileLength(fileName);
		return fileName;
	}

	/**
	 * Compares canonical paths, so ".." parts and symbolic links are resolved first. A path
	 * matches a base only when equal to it or below it after a separator: with base "/dl", "/dl/x"
	 * matches but "/dl2/x" does not. Empty bases are skipped, and an IOException counts as
	 * outside.
	 */
	private boolean isInsideDownloadDir(String dir)
	{
		try
		{
			String path = new File(dir).getCanonicalPath();
			String[] bases = { DownloadField.getDownloadDirPath(service),
			    DownloadField.getPhoneDownloadDirPath(service) };
			for (String base : bases)
			{
				if (TextUtils.isEmpty(base))
				{
					continue;
				}
				String basePath = new File(base).getCanonicalPath();
				if (path.equals(basePath) || path.startsWith(basePath + File.separator))
				{
					return true;
				}
			}
		}
		catch (IOException e)
		{
			AspLog.w(logTag, "isInsideDownloadDir error,reason=" + e);
		}
		return false;
	}

	/**
	 * Timer task that retries one download. It clears its own retry entry and increments
	 * failcount. Then it reschedules if the network is still unsuitable, restarts with retry=false
	 * at 14 failures or fewer, or parks the URI in pendingUris.
	 */
	static final class RetryTask extends TimerTask
	{
		private Uri uri;
		private DownloadDelegate delegate;

		RetryTask(Uri u, DownloadDelegate del)
		{
			uri = u;
			delegate = del;
		}

		public final void run()
		{
			DownloadService service = delegate.service;
			ContentValues cv = DownloadDBTool.getContentValues(service, uri);
			// Clearing its own entry first lets scheduleLaterDownload arm a new task for the same
			// URI.
			delegate.cancelRetryTask(uri);
			if (cv != null)
			{
				int origNetType = cv.getAsInteger("authentic");
				int failCount = cv.getAsInteger("failcount");
				int origtype = cv.getAsInteger("type");
				int newFailCount = failCount + 1;
				cv.put("failcount", newFailCount);
				DownloadDBTool.updateByUri(service, uri, cv);
				// 网络类型不满足任务要求,重新等待
				if (!delegate.isNetworkTypeAllowed(origNetType, origtype))
				{
					int networkType = NetworkManager.getCurrentNetworkTypeWithoutSimCheck(service);
					AspLog.w(logTag, "scheduleToRetry task=" + uri + " but nettype not match! orig=" + origNetType
							+ ",cur=" + networkType);
					delegate.scheduleLaterDownload(uri);
				}
				else
				{
					if (newFailCount <= 14)
					{
						AspLog.i(logTag, "scheduleToRetry task=" + uri + " starting ...");
						DownloadParams params = DownloadDBTool.getDownloadParams(service, uri);
						if (params != null)
						{
							params.taskType = DownloadField.CONTINUE;
							try
							{
								// retry=false keeps failcount, so repeated failures lengthen the
								// next delay and eventually stop the retries.
								delegate.startDownloadTask(params, false, false);
							}
							catch (Exception e)
							{
								AspLog.e(logTag, "mDownloadDelegate.handleDownloadRequestExtra error=" + e);
							}
						}

					}
					else
					{
						delegate.addPendingUri(uri);
					}
				}
			}
		}
	}

	/**
	 * 处理下载状态变化,下载完成时发送下载完成广播并更新通知栏
	 * 
	 * @param id
	 * @param params
	 * @param action
	 * @param start
	 */
	public void reportDownloadStatus(final int id, final DownloadParams params, final String action,
	    final long start)
	{
		// Only a "finish" report for a non-silent task produces output. It sends a broadcast with
		// the package name read from the archive, the URLs and the file path, and shows a finished
		// notification. The work runs on a worker thread, so reading the archive does not block
		// the caller.
		final DownloadDelegate delegate = this;
		ThreadUtil.queueWork(new Runnable(){
			public void run()
			{
				try
				{
					if ("start".equals(action))
					{
						String referer = params.referer;                      
					}
					else if ("finish".equals(action) && params.type != DownloadField.DOWNLOAD_SILENT)
					{
						final String downloadTag_action = "com.aspire.mm.downloaded";
						Intent intent = new Intent(downloadTag_action);
						String localFileName = params.localFileName;
						String localName = DownloadDBTool.getFileNameFromTag(localFileName);
						if (TextUtils.isEmpty(localName))
							localName = params.downloadTag;
						try
						{
							int flags = PackageManager.GET_ACTIVITIES;
							PackageManager pm = delegate.service.getPackageManager();
							PackageInfo info = pm.getPackageArchiveInfo(localFileName, flags);
							if (info != null && info.applicationInfo != null)
							{
								intent.putExtra("packageName", info.applicationInfo.packageName);
							}
							else
							{
								AspLog.w(logTag, "onSendDownloadedBroadcast error , reason invalid package?");
							}
						}
						catch (Exception e)
						{
							AspLog.w(logTag, "onSendDownloadedBroadcast error , reason=" + e);
						}
						intent.putExtra("orderurl", params.orderUrl);
						intent.putExtra("downurl", params.downloadUrl);
						intent.putExtra("pluginpkg", localName);
						intent.putExtra("localFilePath", localFileName);
						delegate.service.sendBroadcast(intent);
						delegate.service.createNotification(id, localName, DownloadField.END);
					}
				}
				catch (Exception e)
				{
					AspLog.e(logTag, "reportDownloadStatus params=" + String.valueOf(params) + " fail1, reason="
					    + e);
				}
			}
		});
	}

	/**
	 * Releases requests parked for a dialog. For "single.download", choice 1 or 0 sets a temporary
	 * size limit (500 or 0) and the threshold flag, then sends each request through
	 * startDownloadExt again. For "continue.download", choice 1 dispatches everything without the
	 * WiFi restriction, and choice 0 pauses running batch tasks and dispatches them WiFi-only. The
	 * parked list is removed whatever the choice.
	 */
	public void onDialogChoice(Intent intent)
	{
		if (pendingDialogs != null)
		{
			final String calling = IntentUtil.getCalling(intent);
			int choice = IntentUtil.getDialogChoice(intent);
			if ("single.download".equals(calling))
			{
				final List<DownloadParams> list = pendingDialogs.get("single.download");
				if (list != null)
				{
					if (choice == 1)
					{
						Utils.setTemporaryDownloadLimitedSize(service, 500);
						Utils.setOnlyForWifiThreshold(service, true);
						for (DownloadParams p : list)
						{
							startDownloadExt(p);
						}
					}
					else if (choice == 0)
					{
						Utils.setTemporaryDownloadLimitedSize(service, 0);
						Utils.setOnlyForWifiThreshold(service, true);
						for (DownloadParams p : list)
						{
							startDownloadExt(p);
						}
					}
					pendingDialogs.remove("single.download");
				}
			}
			else if ("continue.download".equals(calling))
			{
				final List<DownloadParams> list2 = pendingDialogs.get("continue.download");
				if (list2 != null)
				{
					if (choice == 1)
					{
						for (DownloadParams p : list2)
						{
							p.onlywifi = false;
							boolean startNow = !(p.isInBatchDownload);
							dispatchDownloadRequest(p, startNow);
						}
					}
					else if (choice == 0)
					{
						// Choice 0 runs on a worker thread because resumeExistingDownload pauses
						// synchronously.
						ThreadUtil.queueWork(new Runnable()
						{
							public void run()
							{
								for (DownloadParams p : list2)
								{
									if (p.isInBatchDownload)
									{
										resumeExistingDownload(p);
									}
									p.onlywifi = true;
									boolean startnow = !(p.isInBatchDownload);
									dispatchDownloadRequest(p, startnow);
								}
							}
						});
					}
					pendingDialogs.remove("continue.download");
				}
			}
		}
	}

	/**
	 * Pauses the matching row synchronously when it is START or WAIT, and returns true in that
	 * case. Returns false otherwise or on failure. It runs before a batch task is dispatched again
	 * as WiFi-only.
	 */
	private boolean resumeExistingDownload(DownloadParams params)
	{
		boolean result = false;
		Uri[] uris = DownloadDBTool.queryByDownloadUrl(service, params.orderUrl, params.downloadUrl);
		if (uris != null && uris.length > 0)
		{
			Uri uri = uris[0];
			ContentValues cv = DownloadDBTool.getContentValues(service, uri);
			int state = DownloadField.UNKOWN;
			if (cv != null)
			{
				state = cv.getAsInteger("state");
			}
			boolean doit = (state == DownloadField.START || state == DownloadField.WAIT);
			if (doit)
			{
				try
				{
					pauseDownloadTask(uri.toString(), params.downloadUrl, params.downloadTag);
					result = true;
				}
				catch (Exception ec)
				{
				}
			}
		}
		return result;
	}

	/**
	 * Parks the requests under "continue.download", appending to any list already waiting, and
	 * shows the dialog with the total length and the retry flag. The first list passed is stored
	 * as it is, so later requests are added to that same list.
	 */
	private void startDownloadPending(List<DownloadParams> params, float length, boolean retry)
	{
		// 流量超过阈值的处理
		if (pendingDialogs == null)
		{
			pendingDialogs = new Hashtable<String, List<DownloadParams>>();
		}
		if (pendingDialogs == null)
		{
			pendingDialogs = new Hashtable<String, List<DownloadParams>>();
		}
		List<DownloadParams> pending = pendingDialogs.get("continue.download");
		if (pending != null)
		{
			pending.addAll(params);
		}
		else
		{
			pendingDialogs.put("continue.download", params);
		}
		ContinueDownloadDialogFactory.showDialog(service, "continue.download", length, retry);
	}

	/**
	 * Returns the requests that match a finished row by order URL or download URL and whose file
	 * still exists. Each returned request's localFileName is set to that file. Returns null when
	 * the input or the query result is null.
	 */
	private List<DownloadParams> findDownloadedMatches(List<DownloadParams> list)
	{
		if (list == null) return null;
		List<DownloadProgressData> files = DownloadDBTool.queryAllDownloaded(service);
		if (files == null)
		{
			return null;
		}
		List<DownloadParams> dpList = new ArrayList<DownloadParams>();
		for (DownloadProgressData data : files)
		{
			for (DownloadParams params : list)
			{
				boolean equal = OrderUrl.compareEqual(data.mOrderUrl, params.orderUrl)
				    || AbstractOrderUrl.compareEqual(data.mDownloadUrl, params.downloadUrl);
				if (equal)
				{
					File file = new File(data.mLocalFile);
					if (file.exists())
					{
						params.localFileName = data.mLocalFile;
						dpList.add(params);
					}
				}
			}
		}
		return dpList;
	}
}
