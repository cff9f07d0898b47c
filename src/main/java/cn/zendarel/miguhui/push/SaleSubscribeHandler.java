/*
 * Schedules and delivers alerts for the sales the current user subscribed to, as one type of push
 * alarm. calculatePushTime reads the user's recent sale records from PushDBTool and picks the next
 * wake-up from the first non-null record. onPush reloads the records and collects those that have
 * started, have not ended and were not yet notified. It shows them, marks them notified in the
 * database and broadcasts the change. notify opens an in-app dialog activity when the app is in
 * the foreground and otherwise hands off to showNotify, which builds a system notification. Most
 * other overrides only defer to the base class.
 */
package cn.zendarel.miguhui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguNotificationProxyService;
import cn.zendarel.miguhui.common.business.CommonDialogBlankActivity;
import cn.zendarel.miguhui.common.datamodule.CommonDialogData;
import cn.zendarel.miguhui.push.db.PushDBTool;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.usercenter.datamode.SubscribeTabBuilder;
import cn.zendarel.miguhui.util.UIUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MiguhuiNotification;
import cn.zendarel.miguhui.widget.SmallPicNotification;

import java.util.ArrayList;
import java.util.Calendar;

import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;
import elmero.util.NotificationIDCreator;

public class SaleSubscribeHandler extends SimplePushAlarmHandler  {
	private static String TAG = "livesubscriberhandler";

	/**
	 * Lead time in milliseconds before a sale's start at which the alarm fires; at 0 the alarm is
	 * set for the start itself. It is static, so it is shared by every instance.
	 */
	public static long NotifyTimeInterval = 0;

	private NotificationManager mNotificationManager;

	SaleSubscribeHandler(int type) {
		super(type);
	}

	@Override
	void onPushCreate() {
		super.onPushCreate();
	}

	@Override
	Calendar calculatePushTime(boolean futureWith) {
		Calendar calendar = null;
		if(!futureWith ){
			calendar =  Calendar.getInstance();
			calendar.add(Calendar.SECOND, 4);
			return calendar;
		}

		calendar = Calendar.getInstance();
		PushService service = getPushService();
		String user = SalesPromotionController.getInstance().getUser(service);
		ArrayList<SaleData> datas = PushDBTool.getRecentSaleData(service, user);
		// With no records the alarm is retried 4 seconds later. If the first record has already
		// started, diffTime is 0 or less and the calendar stays at the current time.
		if (datas != null && datas.size() > 0) {
			// only the first non-null sale decides the next push time
			for (int i = 0; i < datas.size(); i++) {
				SaleData data = datas.get(i);
				if (data == null)
					continue;

				long curTime = System.currentTimeMillis();
				// With NotifyTimeInterval 0 and a start at 10:00:00.500, saleStartTime is
				// 10:00:00.000; at 9:59:00 diffTime is 60000, so the alarm is set for 10:00:00.
				// With an interval of 60000 and diffTime 300000, it is set one minute before the
				// start.
				long saleStartTime = data.starttime / 1000 * 1000;
				long diffTime = saleStartTime - curTime;
				if (diffTime > NotifyTimeInterval) {
					calendar.setTimeInMillis(saleStartTime - NotifyTimeInterval);
					break;
				} else if (diffTime > 0) {
					calendar.add(Calendar.SECOND, 1);
				}
				break;
			}
		} else {
			calendar.add(Calendar.SECOND, 4);
		}
		return calendar;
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
		return "salesubscribe";
	}

	@Override
	void onPush() {
		PushService service = getPushService();
		String user = SalesPromotionController.getInstance().getUser(service);
		ArrayList<SaleData> datas = PushDBTool.getRecentSaleData(service, user);
		ArrayList<SaleData> tempToNotify = new ArrayList<SaleData>();
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				SaleData data = datas.get(i);
				if (data == null)
					continue;

				long curTime = System.currentTimeMillis();
				long saleStartTime = data.starttime / 1000 * 1000;
				// A record qualifies when its start, cut down to whole seconds, is not in the
				// future, its end is still ahead, and it has not been notified. For example, a
				// sale that started a minute ago and ends in an hour, with isnotified false, is
				// picked.
				if (curTime - saleStartTime >= 0
						&& data.endtime - curTime > 0 && !data.isnotified) {
					tempToNotify.add(data);
				}
			}
			if (tempToNotify != null && tempToNotify.size() > 0) {
				notify(tempToNotify);
				// Each record is flagged and saved after notify, so the next alarm skips it. This
				// holds even for records that notify dropped while trimming empty entries.
				for (int i = 0; i < tempToNotify.size(); i++) {
					SaleData saleData = tempToNotify.get(i);
					saleData.isnotified = true;
					PushDBTool.insertOrUpdateSaleData(getPushService(), saleData, 
							SalesPromotionController.getInstance().getUser(getPushService()));
				}
				// Tells in-app listeners that sale notification state has changed.
				Intent intent = new Intent(SalesPromotionController.ACTION_SALE_DATA_NOTIFY);
				getPushService().sendBroadcast(intent);
			}

			// The callback is reached only when the database returned at least one record; an
			// empty or null result ends without calling onPushFinished.
			IPushCallBack callBack = getPushCallBack();
			if (callBack != null) {
				callBack.onPushFinished(this);
			}
		}
	}

	/**
	 * Works on the trimmed list; if trimming leaves nothing, no dialog, notification or controller
	 * broadcast follows. One sale gets a message naming the program, cut to 10 characters plus
	 * "..." (a 14-character name keeps its first 10). Several sales get a shared resource string.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
	 * context.
	 */
	private void notify(ArrayList<SaleData> saleDatas) {
		ArrayList<SaleData> saleData = SalesPromotionController.TrimEmptySaleData(saleDatas);

		if (saleData == null || saleData.size() <= 0) {
			return;
		} else {
			boolean isSingleData = saleData.size() == 1;
			if (isSingleData) {
				String programName = saleData.get(0).programname;
				if (!TextUtils.isEmpty(programName)) {
					programName = programName.trim();
					if (programName.length() > 10) {
						programName = programName.substring(0, 10) + "...";
					}
				}
				if (UIUtils.isRunningForeground(getPushService())) {
					CommonDialogData commondata = new CommonDialogData();
					commondata.title = "温馨提示";
					commondata.content = "您预约的《"+programName+"》，开始抢购了，快去抢购吧";
					commondata.negativeButtonText = "稍后再说";
					commondata.positiveButtonText = "去抢购";
					commondata.saledata = saleData
							.toArray(new SaleData[saleData.size()]);
					commondata.Type = CommonDialogData.TYPE_SUBSCRIBNOTIFY;
					Intent intent = new Intent(getPushService(), CommonDialogBlankActivity.class);
					intent.putExtra("commondata", commondata);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getPushService().startActivity(intent);
				} else {
					// The NotificationManager is fetched once and cached in the field for later
					// calls.
					if (mNotificationManager == null)
						mNotificationManager = (NotificationManager) getPushService()
								.getSystemService(Context.NOTIFICATION_SERVICE);
					showNotify(getPushService(),saleData, mNotificationManager);
				}
			} else {
				if (UIUtils.isRunningForeground(getPushService())) {
					CommonDialogData commondata = new CommonDialogData();
					commondata.title = "温馨提示";
					commondata.content = getPushService().getResources().getString(R.string.sale_activity_subscribe_more_content);
					commondata.negativeButtonText = "稍后再说";
					commondata.positiveButtonText = "去抢购";
					commondata.saledata = saleData
							.toArray(new SaleData[saleData.size()]);
					commondata.Type = CommonDialogData.TYPE_SUBSCRIBNOTIFY;
					Intent intent = new Intent(getPushService(), CommonDialogBlankActivity.class);
					intent.putExtra("commondata", commondata);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getPushService().startActivity(intent);
				} else {
					if (mNotificationManager == null)
						mNotificationManager = (NotificationManager) getPushService()
								.getSystemService(Context.NOTIFICATION_SERVICE);
					showNotify(getPushService(),saleData, mNotificationManager);
				}
			}
		}

		// Runs after either the dialog or the notification path, but not after the early return
		// for an empty list.
		SalesPromotionController.getInstance().notifyBroadcast(getPushService());
	}

	/**
	 * Trims the list again and builds a single notification for it. One sale uses its name, icon
	 * url and jump url. Several sales use the shared text and the subscription tab url built for
	 * "sale", with the tab title set. Building is serialized by locking on the static TAG string.
	 */
	private static void showNotify(Context mContext,
			ArrayList<SaleData> saleDatas, NotificationManager m)
	{
		saleDatas = SalesPromotionController.TrimEmptySaleData(saleDatas);
		if(saleDatas == null || saleDatas.size() == 0 ){
			return;
		}
		synchronized (TAG) {
			int saleCount = saleDatas.size();
			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = mContext.getResources().getString(
					R.string.app_name);
			CharSequence contentTitle = mContext.getResources().getString(
					R.string.app_name);
			CharSequence contentText = "";
			String url = "";
			String intentUrl = "";
			String tabtitle = "";
			String programname;
			long when = System.currentTimeMillis();
			boolean isSingleData = saleCount == 1;

			if (isSingleData) {
				programname = saleDatas.get(0).programname;
				if (!TextUtils.isEmpty(programname)) {
					programname = programname.trim();
					if (programname.length() > 10) {
						programname = programname.substring(0, 10) + "...";
					}
				}
				contentText = "您预约的《" + programname + "》，开始抢购了，快去抢购吧";
				url = saleDatas.get(0).iconurl;
				intentUrl = saleDatas.get(0).jumpurl;
			} else {
				tabtitle = "我的预约";
				programname = saleDatas.get(0).programname;
				contentText = mContext.getResources().getString(
						R.string.sale_activity_subscribe_more_content);
				intentUrl = SubscribeTabBuilder.buildCurrentSubscribeTab("sale");
			}

			MiguhuiNotification nNotification = null;
			// The picture variant is used only when the single sale has an http icon url;
			// multi-sale notifications always use the plain text variant.
			if (!TextUtils.isEmpty(url) && Utils.isHttpUrl(url)) {
				AspLog.d(TAG, "showLiveNotify--normal image!");
				nNotification = new SmallPicNotification(icon, tickerText, when);
				String urls[] = { url, url };
			} else {
				AspLog.d(TAG, "shoLiveNotify--text!");
				nNotification = new MiguhuiNotification(icon, tickerText, when);
			}

			nNotification.defaults = Notification.DEFAULT_SOUND;
			nNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent intent = new LaunchUtil(mContext).getLaunchIntent(tabtitle,
					intentUrl, null, false);
			// If no launch intent can be built, nothing is posted.
			if (intent == null) {
				return;
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("noti.id",
					new StringBuffer().append(programname).toString());
			intent.putExtra("target.url", intentUrl);
			// The launch intent is wrapped by MiguNotificationProxyService, and tapping fires it
			// through PendingIntent.getService, so the tap reaches that service rather than an
			// activity directly.
			intent = MiguNotificationProxyService.getLaunchMeIntent(mContext,
					intent, 2, true);
			// The notification id also serves as the PendingIntent request code.
			// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with the same
			// code.
			int id = NotificationIDCreator.generateNotificationID(
					NotificationIDCreator.NTCLS_RECOMMEND,
					System.currentTimeMillis());
			
			nNotification.setLatestEventInfo(mContext, contentTitle,
					contentText,
					PendingIntent.getService(mContext, id, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));  
			m.notify(id, nNotification);
		}

	}

	@Override
	void onRegPush(Calendar calendar) {
		super.onRegPush(calendar);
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
