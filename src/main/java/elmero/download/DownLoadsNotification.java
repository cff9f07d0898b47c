/*
 * Keeps one status-bar notification under the fixed id NF_ID that sums up the download tasks, and
 * changes its ticker, icon and flags as tasks start, fail, finish or are removed.
 * createNotification must run first to supply the Service, which later calls use for the
 * notification manager and the pending intents. Each update method stores the caller's task map,
 * adjusts runningIds, sets ticker, icon and flags, then calls showNotification. showNotification
 * derives two text lines from the map and either posts the notification or, when no task is
 * waiting or downloading, cancels it.
 */
package elmero.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import elmero.uiframe.service.NotificationProxyService;
import elmero.uiframe.util.LaunchUtil;
import elmero.download.db.DownloadField;
import elmero.util.AspLog;
import elmero.util.NotificationIDCreator;

/**
 * 下载提示管理类
 * 
 */
public class DownLoadsNotification extends Notification {
	private static final String TAG = DownLoadsNotification.class
			.getSimpleName();
	/** 通知标识 */
	public static final int NF_ID = NotificationIDCreator
			.generateNotificationID(NotificationIDCreator.NTCLS_DOWNLOAD, 1000);

	/**
	 * Set by createNotification; buildNotificationTexts and showNotification need it to be
	 * non-null.
	 */
	private Service service;
	// 下载管理数据
	private HashMap<Integer, String[]> stateMap = null;

	// 记录状态变化的通知
	private List<String> runningIds = new ArrayList<String>();
	/**
	 * Construction time in milliseconds; the time elapsed since then becomes the pending-intent
	 * request code.
	 */
	private long startTime = new Date().getTime();

	public DownLoadsNotification() {
	}

	public DownLoadsNotification(int icon, CharSequence tickerText, long when) {
		super(icon, tickerText, when);
	}

	/**
	 * 构建状态栏提示文字
	 * 
	 * @return
	 */
	private String[] buildNotificationTexts() {
		if (stateMap == null || stateMap.isEmpty()) {
			return new String[] { "点击查看下载任务", "" };
		}

		// Each map value holds the task state as text at index 1; setCompleteTicker also reads the
		// saved flow at index 2 and the resource sub type at index 3.
		Iterator<Integer> it = stateMap.keySet().iterator();
		StringBuffer sbcount = new StringBuffer("");
		// counts[0] tallies waiting or downloading tasks and counts[1] failed ones, while
		// runningCount adds every state listed in the switch. Example: two START, one ERROR and
		// one END give counts of 2 and 1 and a runningCount of 4. The lines then read 4 tasks in
		// total, and 2 in progress, 1 failed.
		int[] counts = new int[3];
		int runningCount = 0;
		String[] counttips = { "个任务正在进行", "个任务失败" };

		while (it.hasNext()) {
			Integer key = it.next();
			String[] tastItem = stateMap.get(key);

			// A state that does not parse stays UNKOWN and is counted only if UNKOWN equals one of
			// the cases below.
			int state = DownloadField.UNKOWN;
			try {
				state = Integer.parseInt(tastItem[1]);
			} catch (NumberFormatException e) {
				AspLog.e(TAG, "transform state to int error, state = "
						+ tastItem[1]);
			}

			switch (state) {
			case DownloadField.WAIT:
			case DownloadField.START:
			case DownloadField.WAIT_FOR_WIFI:
				counts[0]++;
				runningCount++;
				break;
			case DownloadField.STOP:
			case DownloadField.PAUSE:
			case DownloadField.END:
			case DownloadField.ASSEMBLING:
			case DownloadField.INSTALLING:
				runningCount++;
				break;
			case DownloadField.ERROR:
				counts[1]++;
				runningCount++;
				break;
			default:
				break;
			}
		}

		// 全部完成，取消浮动窗口
		if (counts[0] <= 0) {
			((NotificationManager) service
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(NF_ID);
			// Empty strings make showNotification return early, so nothing is posted after the
			// cancel.
			return new String[] { "", "" };
		}

		this.icon = R.drawable.dl_icon_notify;

		for (int i = 0; i < counttips.length; i++) {
			if (counts[i] <= 0) {
				continue;
			}
			// A comma goes only between parts, so a zero count leaves no stray separator.
			if (!TextUtils.isEmpty(sbcount)) {
				sbcount.append(",");
			}
			sbcount.append(counts[i]).append(counttips[i]);
		}

		StringBuffer sbMsg = new StringBuffer("当前有" + runningCount + "个下载任务...");

		return new String[] { sbMsg.toString(), sbcount.toString() };
	}

	/**
	 * 创建Notification
	 * 
	 * @param notificationService
	 */
	public void createNotification(Service notificationService) {
		service = notificationService;
		icon = R.anim.dl_downloading_notify;
	}

	/**
	 * 显示Notification
	 */
	private void showNotification() {
		String[] msgs = buildNotificationTexts();
		if (TextUtils.isEmpty(msgs[0]) || TextUtils.isEmpty(msgs[1])) {
			return;
		}
		String notifyText = msgs[0];
		String secondText = msgs[1];
		AspLog.d(TAG, "notifyText is " + notifyText + ", " + secondText);
		LaunchUtil la = new LaunchUtil(service);
		Intent intent = la.getDownloadNotificationIntent(); // 下载列表的Intent
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The cast to int keeps the low bits of the elapsed milliseconds. With
			// FLAG_UPDATE_CURRENT, a differing request code yields a separate PendingIntent rather
			// than updating the previous one.
			long id = new Date().getTime() - startTime;
			// 通过代理服务启动
			Intent pintent = NotificationProxyService.getLaunchMeIntent(
					service, intent, 2,
					true);
			contentIntent = PendingIntent.getService(service, (int) id,
					pintent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Set the info for the views that show in the notification panel.
			setLatestEventInfo(service, notifyText, secondText, contentIntent);
			// Failures from the notification manager are logged, not thrown, so a failed post does
			// not break the caller's update.
			try {
				((NotificationManager) service
						.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
						NF_ID, this);
			} catch (Exception e) {
				AspLog.e(TAG, "download notify error.", e);
			}
		}
	}

	/**
	 * 更新下载任务通知
	 * 
	 * @param state
	 *            任务状态
	 */
	public void updataInfo(int key, String resName, int state,
			HashMap<Integer, String[]> stateMap) {
		this.stateMap = stateMap;
		// WAIT, START and ASSEMBLING count as active and are tracked by session id. A repeat
		// report for an id already tracked only refreshes the texts and leaves ticker, icon and
		// flags as they were.
		String sSessionID = String.valueOf(key);

		// 新增或恢复下载任务
		if (state == DownloadField.WAIT
				|| state == DownloadField.START
				|| state == DownloadField.ASSEMBLING) {
			// 已经存在
			if (runningIds.contains(sSessionID)) {
				showNotification();
				return;
			}

			runningIds.add(sSessionID);
		}
		// 暂停或结束下载任务
		else if (runningIds.contains(sSessionID)) {
			runningIds.remove(sSessionID);
		}

		// Flags are replaced, not combined, so an earlier auto-cancel setting is dropped while
		// tasks remain. States not in the switch, such as ASSEMBLING, keep the current ticker and
		// icon.
		this.flags = Notification.FLAG_ONGOING_EVENT;
		switch (state) {
		case DownloadField.WAIT:
		case DownloadField.START:
			tickerText = "开始下载" + resName;
			icon = R.anim.dl_downloading_notify;
			break;
		case DownloadField.END:
			setCompleteTicker(key, resName);
			break;
		case DownloadField.ERROR:
			tickerText = resName + "下载失败";
			icon = R.drawable.dl_download_error;
			break;
		}

		// 移除通知为完全移除所有任务
		if (runningIds.isEmpty()) {
			// Once no tracked task remains, the notification changes from ongoing to auto-cancel,
			// so tapping it clears it.
			this.flags = Notification.FLAG_AUTO_CANCEL;
		}

		showNotification();
	}

	/**
	 * 错误信息通知
	 * 
	 */
	public void errorInfo(int key, String resName, int state,
			HashMap<Integer, String[]> stateMap) {
		String sSessionID = String.valueOf(key);
		// 移除对话列表
		if (runningIds.contains(sSessionID)) {
			runningIds.remove(sSessionID);
		}
		this.stateMap = stateMap;
		// Unlike updataInfo, this method does not reset the flags to ongoing; they change only
		// when runningIds becomes empty.
		icon = R.drawable.dl_download_error;
		tickerText = resName + "下载失败";
		// 移除通知为完全移除所有任务
		if (runningIds.isEmpty()) {
			this.flags = Notification.FLAG_AUTO_CANCEL;
		}
		showNotification();
	}

	/**
	 * 完成信息通知
	 * 
	 * @param key
	 * @param resName
	 */
	public void completeInfo(int key, String resName, int state,
			HashMap<Integer, String[]> stateMap) {
		this.stateMap = stateMap;
		String sSessionID = String.valueOf(key);
		// 移除对话列表
		if (runningIds.contains(sSessionID)) {
			runningIds.remove(sSessionID);
		}
		// stateMap must already be assigned, as on the line above, because setCompleteTicker looks
		// the task up in it.
		setCompleteTicker(key, resName);
		// 移除通知为完全移除所有任务
		if (runningIds.isEmpty()) {
			this.flags = Notification.FLAG_AUTO_CANCEL;
		}
		showNotification();
	}

	/**
	 * 移除标识信息
	 * 
	 * @param key
	 */
	public void removeInfo(int key, HashMap<Integer, String[]> stateMap) {
		this.stateMap = stateMap;

		String sSessionID = String.valueOf(key);
		// 移除对话列表
		if (runningIds.contains(sSessionID)) {
			runningIds.remove(sSessionID);
		}

		// 移除通知为完全移除所有任务
		if (runningIds.isEmpty()) {
			this.flags = Notification.FLAG_AUTO_CANCEL;
		}

		showNotification();
	}

	/**
	 * 设置完成后的提示
	 * 
	 * @param sessionID
	 * @param resName
	 */
	private void setCompleteTicker(int sessionID, String resName) {
		// Example: an entry with "1.5" at index 2 and RES_SUB_DIFF_APK at index 3 gives a ticker
		// that mentions 1.5M saved. Entries shorter than 4, or a flow that is not positive, give
		// the plain completion ticker.
		String[] s = stateMap.get(sessionID);
		float saveflow = 0;
		int resSubType = 0;
		if (s != null && s.length >= 4) {
			try {
				saveflow = Float.parseFloat(s[2]);
				resSubType = Integer.parseInt(s[3]);
			} catch (NumberFormatException e) {
				AspLog.e(TAG, "parse error, flow = " + s[2] + ", resSubType = "
						+ s[3], e);
			}
			AspLog.d(TAG, resName + " download over, saveflow = " + saveflow
					+ ", resSubType = " + resSubType);
			if (resSubType == DownloadField.RES_SUB_DIFF_APK && Float.compare(saveflow, 0) > 0) {
				tickerText = resName + "下载完成，节约" + saveflow + "M流量";
			} else {
				tickerText = resName + "下载完成";
			}
			icon = R.anim.dl_downloaded_notify;
		} else {
			tickerText = resName + "下载完成";
			icon = R.anim.dl_downloaded_notify;
		}
	}
}
