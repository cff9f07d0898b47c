/*
 * Builds launch intents for this service that carry either a PendingIntent or a target Intent with
 * a type flag and a home-page flag. When the service handles such an intent, it attaches component
 * info labelled as a notification-bar source to the target. It then reports an event built from
 * the target's noti.id and target.url extras and passes the intent on to the parent's
 * onHandleIntent.
 */
package cn.zendarel.miguhui.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.service.NotificationProxyService;

public class MiguNotificationProxyService extends NotificationProxyService {

	public static final String KEY_NOTI_ID = "noti.id";
	public static final String KEY_TARGET_URL = "target.url";

	public MiguNotificationProxyService() {
		super("MiguNotiProxy");
	}

	public MiguNotificationProxyService(String name) {
		super(name);
	}

	/**
	 * This variant sets neither target.type nor homepage.must.run.
	 */
	public static Intent getLaunchMeIntent(Context context,
			final PendingIntent pitent) {
		Intent launchMe = new Intent(context, MiguNotificationProxyService.class);
		if (pitent != null ) {
			launchMe.putExtra("target.pintent", pitent);
		} 
		return launchMe;
	}
	
	public static Intent getLaunchMeIntent(Context context,
			final Intent target, final int flag) {
		return getLaunchMeIntent(context, target, flag, false);
	}
	
	/**
	 * A null target is left out while both flags are still put, so onHandleIntent then reports no
	 * event.
	 */
	public static Intent getLaunchMeIntent(Context context,
			final Intent target, final int flag, final boolean needHomePage) {
		Intent launchMe = new Intent(context,
				MiguNotificationProxyService.class);
		if (target != null) {
			launchMe.putExtra("target.intent",
					target);
		}
		launchMe.putExtra("target.type", flag);
		launchMe.putExtra("homepage.must.run", needHomePage);
		return launchMe;
	}

	protected UniComponentInfo getUniComponentInfo() {
		return new UniComponentInfo(2, "通知栏通知", "");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final Intent target = intent
					.getParcelableExtra("target.intent");
			
			if (target != null) {
				Bundle bundle = new Bundle();
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
				target.putExtras(bundle);
				
				// Either value is null if the sender did not set it; the event is still built and
				// reported.
				String id = target.getStringExtra(KEY_NOTI_ID);
				String url = target.getStringExtra(KEY_TARGET_URL);

				MiguEvent.Builder builder = new MiguEvent.Builder(this);
				builder.setEvent(16).setEventType(1).setObject(id).setTarget(url);
				builder.build().report();
			}

		}

		// Runs on every path, including a null intent or an intent without a target.
		super.onHandleIntent(intent);
	}

}
