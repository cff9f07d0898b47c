/*
 * Receives Baidu push SDK callbacks: bind and unbind results are rebroadcast inside the app as a
 * channel id update, and each message delivered to onMessage is parsed from JSON into a
 * MyBaiduPushMsg and shown as a system notification. The tag and notification callbacks only log.
 * onMessage drives the path parseMyBaiduMsg then showMyBaiduNotification. A tap on the
 * notification goes through MiguNotificationProxyService before the target screen opens, and a
 * statistics event is reported once the notification is posted.
 */
package cn.zendarel.miguhui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguNotificationProxyService;
import cn.zendarel.miguhui.splash.SplashActivity;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MiguhuiNotification;

import com.android.json.stream.JsonObjectReader;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.io.ByteArrayInputStream;
import java.util.List;

import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;
import elmero.util.NotificationIDCreator;

public class BaiduPushMessageReceiver extends PushMessageReceiver 
{
	public static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

	@Override
	public void onBind(Context context, int errorCode, String appid,  
			String userId, String channelId, String requestId) 
	{
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		AspLog.d(TAG, responseString);
		
		// Only a zero error code counts as success; on any other code no broadcast is sent.
		if (errorCode == 0) 
		{
			// 绑定成功
			AspLog.d(TAG, "BaiduPush bind success!!!");
			Intent intent = new Intent("action.sync.baidu.channelid");
			// setPackage limits delivery of this broadcast to receivers in this app's own package.
			intent.setPackage(context.getPackageName());
			intent.putExtra("baidu.channelid", channelId);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) 
	{
		String messageString = "onMessage=\"" + message
				+ "\" customContentString=" + customContentString;
		AspLog.d(TAG, messageString);
		
		// The parser fills this fresh object in place; if the payload is empty, or parsing fails
		// before msgAction is read, msgAction stays null and showMyBaiduNotification then posts
		// nothing.
		MyBaiduPushMsg myBaiduMsg = new MyBaiduPushMsg();
		parseMyBaiduMsg(message, myBaiduMsg);
		showMyBaiduNotification(context, myBaiduMsg);
	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) 
	{
		String notifyString = "onNotificationArrived  title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;
		AspLog.d(TAG, notifyString);
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) 
	{
		String notifyString = "onNotificationClicked title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;
		AspLog.d(TAG, notifyString);
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) 
	{
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		AspLog.d(TAG, responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) 
	{
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		AspLog.d(TAG, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) 
	{
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		AspLog.d(TAG, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) 
	{
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		AspLog.d(TAG, responseString);
		
		if (errorCode == 0) 
		{
			// 解绑定成功
			AspLog.d(TAG, "BaiduPush unbind Success!!!");
			Intent intent = new Intent("action.sync.baidu.channelid");
			intent.setPackage(context.getPackageName());
			// Unbinding reuses the bind action with an empty channel id, so whoever receives the
			// bind broadcast gets a blank value here.
			intent.putExtra("baidu.channelid", "");
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Reads the JSON text into the caller's object with JsonObjectReader; null or empty input
	 * leaves result untouched. Every exception from reading or closing is swallowed, so a
	 * malformed payload gives a partly filled or unchanged object rather than an error.
	 */
	public void parseMyBaiduMsg(String msg, MyBaiduPushMsg result)
	{
		JsonObjectReader reader = null;
		ByteArrayInputStream bais = null;
		
		if (!TextUtils.isEmpty(msg)){
			try {
				// getBytes encodes with the platform default charset.
				bais = new ByteArrayInputStream(msg.getBytes());
				reader = new JsonObjectReader(bais);
				reader.readObject(result);
			} catch (Exception e) {
			} finally {
				// Both streams are closed in finally whether or not readObject threw.
				try {
					if (reader != null){
						reader.close();
					}
					
					if (bais != null){
						bais.close();
					}
				} catch (Exception e2) {
				}
			}
		}
	}
	
	/**
	 * Needs a non-null message with a non-empty msgAction URI; otherwise it returns without
	 * posting anything or reporting an event.
	 */
	public void showMyBaiduNotification(Context context, MyBaiduPushMsg myBaiduMsg)
	{
		if (myBaiduMsg != null && !TextUtils.isEmpty(myBaiduMsg.msgAction)) {
			Uri uri = Uri.parse(myBaiduMsg.msgAction);
			String requestid = Utils.getQueryParameter(uri, "requestid");
			Intent intent = null;
			
			// A requestid query value containing miguhui_index, e.g. requestid=miguhui_index_v1,
			// routes through SplashActivity with the URL in tagurl. Any other value, or none, lets
			// LaunchUtil resolve the URL, which may yield null, and then nothing is shown.
			if (!TextUtils.isEmpty(requestid) && requestid.contains("miguhui_index")) {
				intent = new Intent(context, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("tagurl", myBaiduMsg.msgAction);
				intent.putExtra("curclassname", BaiduPushMessageReceiver.class.getName());
			}
			else {
				LaunchUtil launchAndroid = new LaunchUtil(context);
				intent = launchAndroid.getLaunchIntent("", myBaiduMsg.msgAction, null, false);
			}
			
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("noti.id", myBaiduMsg.msgId);
				intent.putExtra("target.url", myBaiduMsg.msgAction);
				// The launch intent is wrapped for MiguNotificationProxyService, which is why the
				// PendingIntent below is built with getService rather than getActivity.
				intent = MiguNotificationProxyService.getLaunchMeIntent(context, intent, 2, true);
				// The generated id is used both as the PendingIntent request code and as the
				// notification id, tying this click intent to this notification under
				// FLAG_UPDATE_CURRENT.
				int notifyId = NotificationIDCreator.generateNotificationID(
						NotificationIDCreator.NTCLS_RECOMMEND,
						System.currentTimeMillis());
				PendingIntent contentIntent = PendingIntent.getService(
						context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				MiguhuiNotification notification = new MiguhuiNotification(
						R.drawable.ic_launcher, myBaiduMsg.msgTitle,
						System.currentTimeMillis());
				notification.defaults = Notification.DEFAULT_SOUND;
				// FLAG_AUTO_CANCEL removes the notification from the shade once it is tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context, myBaiduMsg.msgTitle,
						myBaiduMsg.msgDesc, contentIntent);

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(notifyId, notification);

				// The event is reported only after notify, with the message id as object and the
				// action URL as target.
				MiguEvent.Builder builder = new MiguEvent.Builder(context);
				builder.setEvent(16).setEventType(0).setObject(myBaiduMsg.msgId).setTarget(myBaiduMsg.msgAction);
				builder.build().report();
			}
		}
	}
}
