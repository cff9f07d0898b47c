/*
 * Acts as a process-wide front end to DownloadService and the task database. Commands go to the
 * service as intents with an integer code under "com.zendarel.download.action": 1 starts, 2
 * resumes, 4 deletes and 1001 restores. Each lookup reads from the TaskRepository and then closes
 * it. getInstance returns null until getOrCreate has run once, and DownloadEventDispatcher's
 * constructor makes that call with restore enabled.
 */
package com.zendarel.voiceads.utils.download.core.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zendarel.voiceads.utils.download.DownloadService;
import com.zendarel.voiceads.utils.download.core.config.DownloadInitializer;
import com.zendarel.voiceads.utils.download.data.DownloadTask;
import com.zendarel.voiceads.utils.download.data.TaskRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadController {
	private static DownloadController instance;
	private SparseIntArray limits;
	private Context context;
	private TaskRepository database;
	private int maxTasks;

	private DownloadController(Context context) {
		this.context = context.getApplicationContext();
		DownloadInitializer.initialize(context);
		database = new TaskRepository(context);
	}

	public static DownloadController getInstance() {
		return instance;
	}

	/**
	 * Only the first call builds the instance; later calls ignore both the context and
	 * needRestore, so a restore can run at most once.
	 */
	public static DownloadController getOrCreate(Context context, boolean needRestore) {
		if (instance == null) {
			instance = new DownloadController(context);
			if (needRestore && instance != null) {
				instance.restoreDownloads();
			}
		}
		return instance;
	}

	/**
	 * SparseIntArray.get returns 0 for a missing key, so an unset type and any value of 0 or less
	 * both fall back to 20. A stored 5 gives 5.
	 */
	public int getLimit(int type) {
		int limit = 20;
		if (limits != null) {
			int value = limits.get(type);
			if (value > 0)
				limit = value;
		}
		return limit;
	}

	/**
	 * Returns 801812 when the file's parent folder is missing. Otherwise it returns the URL's
	 * status code, which is 0 when no task exists.
	 */
	public int validateAndGetStatus(String url, String filePath) {
		if (isParentDirExists(0, filePath)) {
			return getStatusCode(url);
		}
		return 801812;
	}

	public boolean isParentDirExists(int type, String filePath) {
		boolean exists = false;
		// filePath must contain a separator: with none, lastIndexOf gives -1 and substring throws
		// outside the try block. For example, "/sdcard/d/a.apk" yields "/sdcard/d", while "/a.apk"
		// yields "" and the method returns false.
		String dirs = filePath.substring(0, filePath.lastIndexOf(File.separator));// 取出路径中的文件夹名称
		try {
			if (!TextUtils.isEmpty(dirs)) {
				File parentDir = new File(dirs);
				if (parentDir != null && parentDir.exists()) {
					exists = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	public DownloadTask findByUrl(String url) {
		DownloadTask task = database.getTaskByUrl(url);
		database.close();
		return task;
	}

	/**
	 * 恢复下载
	 * 
	 * @param taskId
	 */
	public void resumeTask(long taskId) {
		// Code 2 asks the service to resume the stored task with this id.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("com.zendarel.download.action", 2);
		intent.putExtra("id", taskId);
		context.startService(intent);
	}

	/**
	 * Code 1 starts a new download; each flag travels as its own extra, so the service reads them
	 * by these keys.
	 */
	public void startDownloadService(String title, String url, byte[] postData, String fullPath,
			boolean isShowNotification, boolean isBackgenric, int type, boolean isResume, boolean overwrite,
			boolean isDeleteDB) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("com.zendarel.download.action", 1);
		intent.putExtra("url", url);
		intent.putExtra("post_data", postData);
		intent.putExtra("file_path", fullPath);
		intent.putExtra("visibility", isShowNotification);
		intent.putExtra("foreground", isBackgenric);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("range", isResume);
		intent.putExtra("cover", overwrite);
		intent.putExtra("delete_db", isDeleteDB);

		context.startService(intent);
	}

	public int getMaxTasks() {
		return maxTasks > 0 ? maxTasks : 20;
	}

	public DownloadTask findByFsName(String fsName) {
		DownloadTask task = database.getTaskByFsName(fsName);
		database.close();
		return task;
	}

	public void deleteTask(long taskId) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("com.zendarel.download.action", 4);
		intent.putExtra("id", taskId);
		context.startService(intent);
	}

	/**
	 * Maps a stored status of 2 to 901, 4 or 5 to 902, and any other status to 904. A URL with no
	 * task gives 0.
	 */
	public int getStatusCode(String url) {
		int statusCode = 0;
		DownloadTask task = findByUrl(url);
		if (task != null) {
			switch (task.getStatus()) {
			case 2:
				statusCode = 901;
				break;
			case 4:
			case 5:
				statusCode = 902;
				break;
			default:
				statusCode = 904;
				break;
			}
		}
		return statusCode;
	}

	public DownloadTask findById(long id) {
		DownloadTask task = database.getTaskById(id);
		database.close();
		return task;
	}

	public ArrayList<DownloadTask> getAllTasks() {
		ArrayList<DownloadTask> result = database.getAllTasks();
		database.close();
		return result;
	}

	/**
	 * Code 1001 is sent only when the database holds at least one task, so an empty database never
	 * starts the service.
	 */
	public void restoreDownloads() {
		List<DownloadTask> tasks = getAllTasks();
		if (tasks != null && !tasks.isEmpty()) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("com.zendarel.download.action", 1001);
			context.startService(intent);
		}
	}

	public TaskRepository getDatabase() {
		return database;
	}

}
