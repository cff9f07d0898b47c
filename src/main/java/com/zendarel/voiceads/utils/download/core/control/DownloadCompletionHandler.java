/*
 * Handles a finished download task in a fixed order: it drops the task's stored record, broadcasts
 * the install-start action, launches the system installer for type 1 tasks through
 * DownloadEventDispatcher, and then broadcasts the install-complete action with the result code. A
 * TaskStore built from the constructor's context holds the records, and both broadcasts go out
 * through that same context. DownloadEventDispatcher's receiver listens for both actions and
 * passes them to its listeners' onInstallEvent.
 */
package com.zendarel.voiceads.utils.download.core.control;

import android.content.Context;
import android.content.Intent;

import com.zendarel.voiceads.utils.download.core.config.DownloadActions;
import com.zendarel.voiceads.utils.download.data.DownloadTask;
import com.zendarel.voiceads.utils.download.store.TaskStore;

/**
 * 下载完成事件处理
 */
public class DownloadCompletionHandler {
	private TaskStore store;
	private Context context = null;

	public DownloadCompletionHandler(Context context) {
		this.context = context;
		store = new TaskStore(this.context);
	}

	private void notifyInstallResult(DownloadTask task, int result) {
		sendInstallResult(task, result);
	}

	private void removeTaskRecord(DownloadTask task) {
		store.remove(task);
	}

	/**
	 * The result starts at 0 and nothing in this method changes it. Only type 1 opens the
	 * installer; any other type does nothing here and still reports 0.
	 */
	private int installApk(DownloadTask task) {
		String path = task.getFilePath();
		int result = 0;
		switch (task.getType()) {
		case 1:
			DownloadEventDispatcher.getInstance(context.getApplicationContext())
					.installApk(context.getApplicationContext(), path);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 删除数据库记录
	 * 
	 * @param id
	 */
	public void removeTaskById(long id) {
		store.removeById(id);
	}

	/**
	 * 发送 ACTION_INSTALL_START 广播
	 * 
	 * @param task
	 *            下载完成的task
	 */
	public void sendInstallStart(DownloadTask task) {
		// Carries only the id and type, so a listener that needs the file path or URL must wait
		// for the install-complete broadcast.
		Intent intent = new Intent();
		intent.setAction(DownloadActions.installStartAction);
		intent.putExtra("id", task.getId());
		intent.putExtra("type", task.getType());

		context.sendBroadcast(intent);
	}

	/**
	 * 发送 ACTION_INSTALL_COMPLETE 广播
	 */
	public void sendInstallResult(DownloadTask task, int result) {
		Intent intent = new Intent();
		intent.setAction(DownloadActions.installCompleteAction);
		intent.putExtra("install_result", result);
		// install_type 是这次下载的类型
		intent.putExtra("install_type", task.getType());
		intent.putExtra("id", task.getId());
		intent.putExtra("file_path", task.getFilePath());
		intent.putExtra("url", task.getUrl());
		context.sendBroadcast(intent);
	}

	/**
	 * 存数据库
	 * 
	 * @param task
	 */
	public void saveTask(DownloadTask task) {
		store.save(task);
	}

	/**
	 * 下载完成
	 * 
	 * @param task
	 */
	public void onDownloadComplete(DownloadTask task) {
		// A null or invalid task is ignored completely: no record is removed and neither broadcast
		// is sent.
		if (task == null || task.isInvalid())
			return;
		// A visible task of any type other than 1 is removed by its whole object; every other
		// task, including every type 1 task, is removed by its id.
		if (task.isVisible() && task.getType() != 1) {
			removeTaskRecord(task);
		} else {
			removeTaskById(task.getId());
		}

		sendInstallStart(task);
		int installResult = installApk(task);
		// Only a result of -2 suppresses the install-complete broadcast; installApk returns 0, so
		// the broadcast is sent.
		if (installResult != -2)
			notifyInstallResult(task, installResult);
	}

}
