/*
 * Schedules and delivers reminders for subscribed live programs. calculatePushTime looks up the
 * current user's record through PushDBTool.getRecentLiveSubscribe and picks the next alarm time.
 * onPush re-reads that record and checks whether the program starts within two minutes. If so, it
 * reminds the user and stores the record back with isnotified set. The reminder is an in-app
 * dialog when the app runs in the foreground and a system notification otherwise, and most
 * lifecycle overrides only defer to SimplePushAlarmHandler.
 */
package cn.zendarel.miguhui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguNotificationProxyService;
import cn.zendarel.miguhui.common.business.CommonDialogBlankActivity;
import cn.zendarel.miguhui.common.datamodule.CommonDialogData;
import cn.zendarel.miguhui.push.db.PushDBTool;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UIUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MiguhuiNotification;
import cn.zendarel.miguhui.widget.SmallPicNotification;

import java.util.Calendar;

import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;
import elmero.util.NotificationIDCreator;

public class LiveSubscribeHandler extends SimplePushAlarmHandler {
	/**
	 * Lead time of the reminder in milliseconds; onPush's window uses the literal 120000L, so both
	 * values must change together.
	 */
	public static long NotifyTimeInterval = 120 * 1000; // 2 min

	private static String TAG = "livesubscriberhandler";

	private NotificationManager mNotificationManager;

	LiveSubscribeHandler(int pushType) {
		super(pushType);
	}

	@Override
	void onPushCreate() {
		super.onPushCreate();
	}

	/**
	 * With recalculation, a program starting in 10 minutes gives inter 600000, above 120000, so
	 * the alarm is set for start minus 2 minutes. One starting in 60 seconds fires 1 second from
	 * now, and a start time already past leaves the calendar at the current time. With no record,
	 * or without recalculation, the next check is 4 seconds away.
	 */
	@Override
	Calendar calculatePushTime(boolean recalculate) {
		Calendar c = null;
		if (recalculate) {
			// 重新计算要发送通知的预约记录
			c = Calendar.getInstance();
			PushService service = getPushService();
			LiveController controller = LiveController.getInstance();
			LiveProgramData data = PushDBTool.getRecentLiveSubscribe(service,
					controller.getUser(service));
			if (data != null) {
				long inter = data.starttime - System.currentTimeMillis();
				if (inter > NotifyTimeInterval) {
					c.setTimeInMillis(data.starttime - NotifyTimeInterval);
				} else if (inter > 0) {
					c.add(Calendar.SECOND, 1);
				}
			} else {
				// 当前数据库无预约记录，4秒后再检查
				c.add(Calendar.SECOND, 4);
			}
		} else {
			// 不重新计算时，4秒后再检查
			c = Calendar.getInstance();
			c.add(Calendar.SECOND, 4);
		}
		return c;
	}

	@Override
	Calendar recalculatePushTime() {
		return super.recalculatePushTime();
	}

	@Override
	void onPushCreate(PushService service, IPushCallBack callback) {
		super.onPushCreate(service, callback);
	}

	@Override
	void onPushDestory() {
		super.onPushDestory();
	}

	@Override
	String getPushAlarmName() {
		return "livesubscribe";
	}

	@Override
	void onPush() {
		PushService service = getPushService();
		LiveController controller = LiveController.getInstance();
		LiveProgramData data = PushDBTool.getRecentLiveSubscribe(service,
				controller.getUser(service));
		if (data != null) {
			boolean show = false;
			long interval = data.starttime - System.currentTimeMillis();
			// Shows only when the start is more than 0 and at most 120000 ms away, e.g. 90 seconds
			// ahead shows and 3 minutes ahead does not.
			if (interval > 0 && interval <= 120000L) {
				show = true;
			}
			if (show) {
				notify(data);
				data.isnotified = true;
				// isnotified is set and saved only after notify, so the stored record reflects
				// that the reminder went out.
				PushDBTool.insertOrUpdateLiveSubscribe(service, data,
						controller.getUser(service));
			}
			// onPushFinished is called only when a record exists, whether or not a reminder was
			// shown; with no record the callback is not reached.
			IPushCallBack callback = getPushCallBack();
			if (callback != null) {
				callback.onPushFinished(LiveSubscribeHandler.this);
			}
		}
	}

	private void notify(LiveProgramData data) {
		// Foreground state picks the channel: a dialog activity when the app is in the foreground,
		// a status-bar notification otherwise.
		boolean isrunningforeground = UIUtils
				.isRunningForeground(getPushService());
		if (isrunningforeground) {
			Log.e("Live", "live前台");
			CommonDialogData commondata = new CommonDialogData();
			commondata.title = "温馨提示";

			commondata.content = "您预约的节目：《" + data.programname
					+ "》即将于2分钟后播放，敬请观看";
			commondata.negativeButtonText = "稍后观看";
			commondata.positiveButtonText = "现在观看";
			commondata.livedata = data;
			commondata.Type = CommonDialogData.TYPE_SUBSCRIBNOTIFY;
			Intent myIntent = new Intent(getPushService(),
					CommonDialogBlankActivity.class);
			myIntent.putExtra("commondata", commondata);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the service
			// context, not from an activity.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getPushService().startActivity(myIntent);
		} else {
			Log.e("Live", "live后台");
			// The notification manager is fetched once and cached in the field for later calls.
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) getPushService()
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			showNotify(getPushService(), data, mNotificationManager);
		}
	}

	private static void showNotify(Context service, LiveProgramData data,
			NotificationManager mNotificationManager) {
		// Locks on the shared static TAG string, so concurrent calls build and post notifications
		// one at a time.
		synchronized (TAG) {
			if (data != null) {
				String title = service.getResources().getString(R.string.app_name);
				String content = "您预约的节目:" + data.programname
						+ ", 即将于2分钟后播放, 敬请观看";
				MiguhuiNotification notification;
				// A missing or non-HTTP icon URL gives a plain text notification; an HTTP URL
				// selects SmallPicNotification.
				if (TextUtils.isEmpty(data.iconurl)
						|| !Utils.isHttpUrl(data.iconurl)) {
					AspLog.d(TAG, "shoLiveNotify--text!");
					notification = new MiguhuiNotification(
							R.drawable.ic_launcher, title,
							System.currentTimeMillis());
				} else {
					AspLog.d(TAG, "showLiveNotify--normal image!");
					notification = new SmallPicNotification(
							R.drawable.ic_launcher, title,
							System.currentTimeMillis());
					String[] url = new String[2];
					url[0] = data.iconurl;
					url[1] = data.iconurl;
				}

				notification.defaults = Notification.DEFAULT_SOUND;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				LaunchUtil launchAndroid = new LaunchUtil(service);
				// Click target is a live detail URL carrying programid and contentid, e.g.
				// programid p1 and contentid c1 end the URL with programid=p1&contentid=c1.
				String tagurl = "miguhui://livedetail?requestid=livedetail_v1&programid="
						+ data.programid
						+ "&"
						+ "contentid="
						+ data.contentid;
				Intent intent = launchAndroid.getLaunchIntent("", tagurl, null,
						false);
				IntentUtil.setProgramItem(intent,
						LiveController.copyToProgramItem(data), true);
				// If LaunchUtil cannot build an intent for the URL, no notification is posted.
				if (intent == null) {
					return;
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				StringBuffer notifyId = new StringBuffer();
				notifyId.append(data.programname);
				intent.putExtra("noti.id",
						notifyId.toString());
				intent.putExtra("target.url", tagurl);
				Bundle b = new Bundle();
				IntentUtil.setUniComponentInfo(b, new UniComponentInfo(
						2, "预约提醒弹框",""));
				intent.putExtras(b);

				// The intent is wrapped for MiguNotificationProxyService, hence
				// PendingIntent.getService below; the generated id serves as both request code and
				// notification id.
				intent = MiguNotificationProxyService.getLaunchMeIntent(
						service, intent, 2, true);
				int notificationId = NotificationIDCreator.generateNotificationID(
						NotificationIDCreator.NTCLS_RECOMMEND,
						System.currentTimeMillis());

				PendingIntent contentIntent = PendingIntent.getService(
						service, notificationId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification.setLatestEventInfo(service, title, content,
						contentIntent);
				mNotificationManager.notify(notificationId, notification);
			}
		}
	}

	@Override
	void onRegPush(Calendar nextTime) {
		super.onRegPush(nextTime);
	}

	@Override
	boolean unavailablePush() {
		return super.unavailablePush();
	}

	@Override
	void onPushTimeout() {
		super.onPushTimeout();
	}
}
