/*
 * Acts as the single entry point for download requests and the hub that fans download events out
 * to named listeners. download() looks up any existing task by the URL's "fsname" query parameter
 * or by the URL itself, then, depending on that task's status, reports an error, resumes it,
 * reopens the installer for a complete file, or starts a fresh download through
 * DownloadController. A receiver registered in the constructor takes the service's state
 * broadcasts and the two install actions and routes each one to a dispatch method that calls every
 * listener. The dispatch methods and addListener are synchronized on this instance, so the
 * listener map never changes while it is being iterated.
 */
package com.zendarel.voiceads.utils.download.core.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zendarel.voiceads.utils.download.core.config.DownloadActions;
import com.zendarel.voiceads.utils.download.data.DownloadTask;
import com.zendarel.voiceads.utils.download.helper.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class DownloadEventDispatcher {
	private static DownloadEventDispatcher instance = null;
	private Context context;
	private EventReceiver receiver;
	private boolean registered = false;
	/**
	 * Keyed by listener name; adding a listener under an existing name replaces the earlier one.
	 */
	private HashMap<String, Listener> listeners;
	private DownloadController controller;

	/**
	 * onError gets error broadcasts and lookup errors, onInstallEvent gets the two install
	 * actions, and onDownloadEvent gets every other registered action.
	 */
	public static interface Listener {
		public void onError(int error, Intent intent);

		public void onDownloadEvent(Intent intent);

		public void onInstallEvent(Intent intent);
	}

	/**
	 * Only the first call's context is used; the dispatcher keeps its application context.
	 */
	public static DownloadEventDispatcher getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadEventDispatcher(context);
		}
		return instance;
	}

	/**
	 * For a URL ending in "?fsname=x" this returns "x". When the parameter is absent,
	 * getQueryParameter returns null; when parsing throws, the result stays "". TextUtils.isEmpty
	 * treats both cases the same way.
	 */
	private String extractFsName(String url) {
		String fsname = "";
		try {
			Uri uri = Uri.parse(url);
			fsname = uri.getQueryParameter("fsname");
		} catch (Exception e) {
		}
		return fsname;
	}

	/**
	 * Only type 1 does anything; requests of any other type are dropped silently. A new download
	 * always shows a notification, runs without the foreground flag, starts from byte zero, does
	 * not overwrite, and sets delete_db.
	 */
	private void dispatchDownload(int type, String url, byte[] postData, String filePath, String title, long taskId,
			boolean isResume) {
		switch (type) {
		case 1:
			if (isResume) {
				controller.resumeTask(taskId);
			} else {
				controller.startDownloadService(title, url, postData, filePath, true, false, type, false, false, true);
			}
			break;
		default:
			break;
		}

	}

	private void handleDownloadRequest(int type, String url, byte[] postData, String dirPath, String fileName,
			String title) {

		String full_path = resolveDownloadPath(dirPath, fileName);

		DownloadTask taskChecked = null;
		// The fsname match is tried first because the same file may be served from different URLs;
		// the plain URL is the fallback.
		String fsname = extractFsName(url);
		if (!TextUtils.isEmpty(fsname)) {
			taskChecked = controller.findByFsName(fsname);
			if (taskChecked == null) {
				taskChecked = controller.findByUrl(url);
			}
		} else {
			taskChecked = controller.findByUrl(url);
		}
		Intent intent = new Intent();
		if (taskChecked != null) {
			int task_status = taskChecked.getStatus();
			// Status 0 reports 906 and status 1 reports 901, both with the URL attached. Status 2
			// and any unlisted status resume the existing task by id. Status 3 checks the file on
			// disk.
			switch (task_status) {
			case 0:
				intent.putExtra("url", url);
				dispatchError(906, intent);
				break;
			case 1:
				intent.putExtra("url", url);
				dispatchError(901, intent);
				break;
			case 2:
				dispatchDownload(type, url, postData, full_path, title, taskChecked.getId(), true);
				break;
			case 3:
				// When the stored path is empty, nothing happens at all: no install, no error and
				// no new download.
				if (!TextUtils.isEmpty(taskChecked.getFilePath())) {
					File downloaded = new File(taskChecked.getFilePath());
					// The file counts as complete only if it exists and its length equals the
					// recorded size. A complete type 1 file reopens the installer and re-sends the
					// finished broadcast without downloading again. A file that is missing or the
					// wrong size makes the stale task get deleted and a fresh download start with
					// id -1.
					if (downloaded != null && downloaded.exists() && downloaded.length() == taskChecked.getFileSize()) {
						if (type == 1) {
							installApk(context, taskChecked.getFilePath());
							sendFinishedBroadcast(taskChecked);
						} else {
							intent.putExtra("url", url);
							dispatchError(907, intent);
						}
					} else {
						long _id = taskChecked.getId();
						controller.deleteTask(_id);
						dispatchDownload(type, url, postData, full_path, title, -1, false);
					}
				}
				break;
			default:
				dispatchDownload(type, url, postData, full_path, title, taskChecked.getId(), true);
				break;
			}
		} else {
			dispatchDownload(type, url, postData, full_path, title, -1, false);

		}

	}

	/**
	 * Uses the external storage root when it is available and the app's internal files folder
	 * otherwise, then adds "migudownload" and creates the folder if it is missing. If the storage
	 * call throws, this returns null.
	 */
	private String getDefaultDownloadDir() {
		String full_path = null;
		try {
			if (StorageUtils.isExternalStorageAvailable()) {
				full_path = StorageUtils.getExternalStorageDir() + "/" + "migudownload";
			} else {
				full_path = context.getFilesDir().getAbsolutePath() + "/" + "migudownload";
			}
			File filePath = new File(full_path);
			if (filePath != null && !filePath.exists()) {
				filePath.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return full_path;
	}

	/**
	 * Appends a separator if one is missing, then the file name when it is not null. For example,
	 * "/x/dl" with "a.apk" gives "/x/dl/a.apk", and with a null name it gives "/x/dl/". If
	 * creating the folder throws, dirPath is returned unchanged. A null default folder makes
	 * endsWith throw inside the second try, and null is returned.
	 */
	private String resolveDownloadPath(String dirPath, String fileName) {
		String full_path = null;

		try {
			if (TextUtils.isEmpty(dirPath)) {
				full_path = getDefaultDownloadDir();

			} else {
				File filePath = new File(dirPath);
				if (filePath != null && !filePath.exists()) {
					filePath.mkdirs();

				}
				full_path = dirPath;
			}
		} catch (Exception e) {
			full_path = dirPath;
			return full_path;
		}
		try {
			if (!full_path.endsWith(File.separator)) {
				full_path = full_path + File.separator;
			}
			if (fileName != null) {
				full_path = full_path + fileName;
			}
		} catch (Exception e) {
		}
		return full_path;
	}

	/**
	 * Creating the controller with restore set can send the restore command before any listener
	 * exists. The listener map is created after the receiver is registered, and the dispatch
	 * methods' null checks allow for that.
	 */
	private DownloadEventDispatcher(Context context) {
		this.context = context.getApplicationContext();

		controller = DownloadController.getOrCreate(context, true);

		registerActionReceiver();

		listeners = new HashMap<String, Listener>();
	}

	/**
	 * Covers the service's nine state actions plus the two install actions. On API 33 and above
	 * the receiver is registered as not exported, so broadcasts from other apps do not reach it.
	 */
	private void registerActionReceiver() {
		if (!registered) {
			IntentFilter filter = new IntentFilter();

			filter.addAction("com.zendarel.download.waiting");
			filter.addAction("com.zendarel.download.pendding");
			filter.addAction("com.zendarel.download.running");
			filter.addAction("com.zendarel.download.stopped");
			filter.addAction("com.zendarel.download.error");
			filter.addAction("com.zendarel.download.finished");
			filter.addAction("com.zendarel.download.removed");
			filter.addAction("com.zendarel.download.allstopped");
			filter.addAction("com.zendarel.download.allremoved");
			filter.addAction(DownloadActions.installStartAction);
			filter.addAction(DownloadActions.installCompleteAction);

			receiver = new EventReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
	}

	private class EventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadcast(intent);
		}
	}

	/**
	 * An error broadcast passes its "error_code" extra, or 0 when the extra is absent. The two
	 * install actions go to onInstallEvent, and every other registered action goes to
	 * onDownloadEvent.
	 */
	private void handleBroadcast(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (action.equals("com.zendarel.download.error")) {
			dispatchError(intent.getIntExtra("error_code", 0), intent);
		} else if (action.equals(DownloadActions.installStartAction)
				|| action.equals(DownloadActions.installCompleteAction)) {
			dispatchInstallEvent(intent);
		} else {
			dispatchDownloadEvent(intent);
		}
	}

	/**
	 * Returns null when no controller exists; otherwise it returns the full task list from the
	 * database.
	 */
	public ArrayList<DownloadTask> getTasks() {
		return controller != null ? controller.getAllTasks() : null;
	}

	public synchronized void dispatchError(int error, Intent intent) {
		if (listeners != null && listeners.size() > 0) {
			Set<Entry<String, DownloadEventDispatcher.Listener>> entries = listeners.entrySet();
			for (Entry<String, DownloadEventDispatcher.Listener> entry : entries) {
				entry.getValue().onError(error, intent);
			}
		}
	}

	/**
	 * An empty path does nothing. FLAG_ACTIVITY_NEW_TASK is needed because the context passed in
	 * is often the application context, not an activity.
	 */
	public void installApk(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.parse("file://" + path);
			// Android 7 and later refuse a file URI handed to another app; the app's FileProvider
			// (authority: package name + ".fileprovider") lends the installer a content URI instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	public synchronized void dispatchInstallEvent(Intent intent) {
		if (listeners != null && listeners.size() > 0) {
			Set<Entry<String, DownloadEventDispatcher.Listener>> entries = listeners.entrySet();
			for (Entry<String, DownloadEventDispatcher.Listener> entry : entries) {
				entry.getValue().onInstallEvent(intent);
			}
		}
	}

	/**
	 * This action is in the dispatcher's own filter, so sending it also reaches every listener
	 * through onDownloadEvent.
	 */
	public void sendFinishedBroadcast(DownloadTask task) {
		Intent intent = new Intent();
		intent.setAction("com.zendarel.download.finished");
		intent.putExtra("id", task.getId());
		intent.putExtra("url", task.getUrl());
		intent.putExtra("type", task.getType());
		intent.putExtra("additional_info", task.getAdditionalInfo());
		intent.putExtra("status", task.getStatus());
		intent.putExtra("file_path", task.getFilePath());
		intent.putExtra("visibility", task.isVisible());
		context.sendBroadcast(intent);
	}

	public synchronized void addListener(String name, Listener listener) {
		if (name != null) {
			listeners.put(name, listener);
		}
	}

	/**
	 * A null URL is ignored. Every request made here is type 1, with no post data, the default
	 * folder and no file name, so the resolved path ends with a separator.
	 */
	public void download(String title, String url) {
		if (url != null) {
			handleDownloadRequest(1, url, null, null, null, title);

		}

	}

	/**
	 * Called from the receiver for state broadcasts; each listener gets the same intent in the
	 * map's iteration order.
	 */
	public synchronized void dispatchDownloadEvent(Intent intent) {
		if (listeners != null && listeners.size() > 0) {
			Set<Entry<String, DownloadEventDispatcher.Listener>> entries = listeners.entrySet();
			for (Entry<String, DownloadEventDispatcher.Listener> entry : entries) {
				entry.getValue().onDownloadEvent(intent);
			}
		}
	}

}
