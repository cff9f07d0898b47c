/*
 * Posts a status-bar notice about a new version that opens the upgrade dialog when tapped.
 * showNotify gets the dialog Intent from CheckNewVersionFactory.showDialog and wraps it with
 * NotificationProxyService, so the PendingIntent targets a service. It then fills a custom layout
 * with a fixed title and the version description. The single instance holds the application
 * context and the NotificationManager, and every call reuses one notification id, so a newer
 * notice replaces the older one.
 */
package cn.zendarel.miguhui.checkversion;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.checkversion.datafactory.CheckNewVersionFactory;

import elmero.uiframe.service.NotificationProxyService;
import elmero.util.NotificationIDCreator;

public class UpgrateNotifyLogic {
	private NotificationManager nfm;
	/**
	 * A single id for upgrade notices, so repeated calls replace the posted notice instead of
	 * stacking new ones.
	 */
	private int notifyId = NotificationIDCreator.generateNotificationID(
			NotificationIDCreator.NTCLS_UPGRADE, 1);
	private Context context;

	private static UpgrateNotifyLogic mInstance = null;

	private UpgrateNotifyLogic(Context context) {
		this.context = context;
		nfm = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Keeps the application context rather than the caller's, so an Activity passed in is not
	 * retained by the static instance.
	 */
	public static UpgrateNotifyLogic getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new UpgrateNotifyLogic(ctx.getApplicationContext());
		}
		return mInstance;
	}

	@SuppressLint("NewApi")
	public void showNotify(VersionInfo versionInfo) {
		Intent resIntent = CheckNewVersionFactory.showDialog(context,
				versionInfo);
		Intent mIntent = NotificationProxyService.getLaunchMeIntent(context,
				resIntent, 2);
		// The request code is notifyId + 1 with FLAG_UPDATE_CURRENT, so a later call refreshes the
		// extras of the existing PendingIntent and a tap opens the newest version info.
		PendingIntent mPIntent = PendingIntent.getService(context, notifyId + 1,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews remoteViews = new RemoteViews(context.getApplicationContext()
				.getPackageName(), R.layout.upgrate_notify_layout);
		RemoteViews remoteBigViews = new RemoteViews(context.getApplicationContext()
				.getPackageName(), R.layout.upgrate_notify_layout);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.dl_icon_notify)
				.setContentIntent(mPIntent).setTicker("")
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setPriority(Notification.PRIORITY_MAX)
				.setDefaults(Notification.DEFAULT_VIBRATE);

		Notification notification = builder.build();
		// Assigned after build, so these defaults replace the vibrate default set on the builder.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.contentView = remoteBigViews;
		notification.contentView.setTextViewText(R.id.title_name,
				"示例应用出新版咯");
		notification.contentView.setTextViewText(R.id.content_text, ""
				+ versionInfo.desc);

		// The expanded-view field is used only from Jelly Bean on; older releases show just the
		// collapsed contentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.bigContentView = remoteViews;
			notification.bigContentView.setTextViewText(R.id.title_name,
					"示例应用出新版咯");
			notification.bigContentView.setTextViewText(R.id.content_text, ""
					+ versionInfo.desc);
		}

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The previous notice with this id is removed before the new one is posted.
		nfm.cancel(notifyId);
		nfm.notify(notifyId, notification);
	}
}
