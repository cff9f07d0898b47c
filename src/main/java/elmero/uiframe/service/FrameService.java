/*
 * Gives each service instance a number from a shared counter and reads a "persist" flag from its
 * own manifest meta-data. When the flag is set, the service goes foreground with an ongoing,
 * non-clearable notification before a native hook runs. Each start also marks the process
 * foreground through a Binder that is kept for the service's lifetime.
 */
package elmero.uiframe.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import elmero.util.AndroidVersion;
import elmero.util.NotificationIDCreator;
import elmero.util.Utils;

public class FrameService extends Service {
	private int mServiceId;
	private IBinder mBinder;
	private static int sIdCounter = 1;
	private boolean mPersistent = false;

	@Override
	public void onCreate() {
		super.onCreate();

		mServiceId = sIdCounter++;
		// Keeps the shared counter within 24 bits. An instance that takes 0xffffff leaves the
		// counter at 0x1000000, which the mask turns into 0.
		sIdCounter &= 0xffffff;

		int version = AndroidVersion.getVersion();

		Bundle bundle = Utils.getServiceMetaData(this, this.getClass());
		// A missing meta-data bundle or a missing key both mean not persistent.
		mPersistent = (bundle != null) ? bundle.getBoolean("persist", false)
				: false;

		if (mPersistent) {
			Notification notification = new Notification();
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// Versions 5 to 17 use an ID generated from the service number, and 18 and above pass
			// 0. Below 5, no foreground call is made.
			if (version < 18 && version >= 5) {
				startForeground(NotificationIDCreator.generateNotificationID(
						NotificationIDCreator.NTCLS_SERVICE, mServiceId),
						notification);
			} else if (version >= 18) {
				startForeground(0, notification);
			}
		}

		this.getClass().getSimpleName();

		onAfterCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (mBinder == null) {
			mBinder = new Binder();
		}
		Utils.setProcessForeground(mBinder, android.os.Process.myPid(), true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// ECLAIR is API level 5. From that level on, the system redelivers the last intent if the
		// process is killed.
		return (AndroidVersion.getVersion() >= Build.VERSION_CODES.ECLAIR) ? START_REDELIVER_INTENT
				: START_STICKY_COMPATIBILITY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Implemented in native code and called as the last step of onCreate, after any foreground
	 * setup.
	 */
	private native void onAfterCreate();

}
