/*
 * Keeps one process-wide client for PkgMgrService and relays its package-status callbacks to local
 * listeners. Creating the instance starts and binds the service on a background thread. Once
 * onServiceConnected stores the IPkgMgrService, the binder stub mPkgStatusUpdateListener is
 * registered with it, and every status the stub receives is passed to each PkgStatusUpdateListener
 * in the local list. The static methods read the singleton under the class lock. Until the
 * instance exists and the service is connected, they do nothing or return the unknown status.
 */
package cn.zendarel.miguhui.pkgmgr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elmero.util.AspLog;
import elmero.util.PackageUtil;
import elmero.util.ThreadUtil;

public class PkgMgr
{
	/**
	 * Status texts. getAppStatus falls back to the same text as UNKNOWN when it cannot get an
	 * answer.
	 */
	public static final String DOWNLOAD = "下载";
	public static final String DOWNLOADED = "已下载";
	public static final String INSTALL = "安装";
	public static final String INSTALLING = "安装中";
	public static final String INSTALLED = "已安装";
	public static final String INSTALLED_OPEN = "打开";
	public static final String UPDATE = "更新";
	public static final String UNKNOWN = "未知";
	public static final String DELETED = "已删除";
	public static final String PATCH_UPDATE = "省流量更新";
	public static final String FREE_TRAFFIC_UPDATE = "免流量更新";
	private static final String TAG = "PkgMgr";
	private static PkgMgr mSingleInstance = null;
	private IPkgMgrService mPkgMgrService;
	private boolean mIsBindService = false;
	private Context mContext;
	/**
	 * Synchronized so that adds and removes from any thread do not race with the copy taken in the
	 * callback stub.
	 */
	private List<PkgStatusUpdateListener> mPkgStatusUpdateListeners = Collections.synchronizedList(new ArrayList<PkgStatusUpdateListener>());

	ServiceConnection mServiceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			AspLog.d("PkgMgr", "onServiceConnected: " + name);
			synchronized (this) {
				// The instance overload of registerPkgStatusUpdateListener is chosen because the
				// argument is the binder stub. It only reaches the service once mPkgMgrService is
				// set, so the assignment must come first.
				PkgMgr.this.mPkgMgrService = IPkgMgrService.Stub.asInterface(service);
				PkgMgr.this.registerPkgStatusUpdateListener(PkgMgr.this.mPkgStatusUpdateListener);
			}
		}

		public void onServiceDisconnected(ComponentName name)
		{
			AspLog.d("PkgMgr", "onServiceDisconnected: " + name);
			synchronized (this) {
				// Unregistering must come before clearing mPkgMgrService, because the unregister
				// call finds the service through that field and would do nothing once it is null.
				PkgMgr.this.unregisterPkgStatusUpdateListener(PkgMgr.this.mPkgStatusUpdateListener);
				PkgMgr.this.mPkgMgrService = null;
			}
		}
	};

	private final IPkgStatusUpdateListener mPkgStatusUpdateListener = new IPkgStatusUpdateListener.Stub()
	{
		public void onPkgStatusUpdate(String packageName, String status) throws RemoteException {
			if (PkgMgr.this.mPkgStatusUpdateListeners == null) {
				return;
			}
			// iterate over a copy so listeners may unregister during the callback
			List<PkgStatusUpdateListener> tmp = new ArrayList<PkgStatusUpdateListener>(PkgMgr.this.mPkgStatusUpdateListeners);

			for (PkgStatusUpdateListener listener : tmp)
				listener.onPkgStatusUpdate(packageName, status);
		}
	};

	public static PkgMgr getInstance(Context context)
	{
		synchronized (PkgMgr.class) {
			if (mSingleInstance == null) {
				// The constructor binds asynchronously, so a freshly returned instance has no
				// service yet.
				mSingleInstance = new PkgMgr(context);
			}
		}
		return mSingleInstance;
	}

	private void startPkgMgrService(Context context)
	{
		ThreadUtil.queueWork(new Runnable()
		{
			public void run()
			{
				Intent service = new Intent(PkgMgr.this.mContext, PkgMgrService.class);
				PkgMgr.this.mContext.startService(service);
				// Binds only while no connection is held, so repeated calls add no bindings once
				// connected.
				if (PkgMgr.this.mPkgMgrService == null) {
					PkgMgr.this.mIsBindService = PkgMgr.this.mContext.bindService(service, PkgMgr.this.mServiceConnection, 1);
					if (!PkgMgr.this.mIsBindService)
						AspLog.e("PkgMgr", "bind DownloadService error!", new IllegalStateException());
				}
			}
		});
	}

	public static void startService(final Context context)
	{
		AspLog.d("PkgMgr", "startService");

		AspLog.d("PkgMgr", "app run on process:" + PackageUtil.getCurrentProgressName(context));

		synchronized (PkgMgr.class) {
			if (mSingleInstance == null) {
				mSingleInstance = new PkgMgr(context);
			} else
				try {
					// An existing instance without a service is rebound, and a connected one is
					// asked to init instead. Any exception from either path is logged and
					// swallowed.
					if (mSingleInstance.mPkgMgrService == null)
						mSingleInstance.startPkgMgrService(context);
					else
						mSingleInstance.mPkgMgrService.init();
				} catch (Exception e) {
					AspLog.e("PkgMgr", "startService reason=" + e);
				}
		}
	}

	public static String getAppStatus(String pkgName, int ver, String url)
	{
		PkgMgr pm;
		synchronized (PkgMgr.class) {
			// Copies the singleton under the lock and then calls out without holding it, so a slow
			// remote call does not block other static callers.
			pm = mSingleInstance;
		}
		if (pm != null) {
			IPkgMgrService service = pm.mPkgMgrService;
			if (service != null) {
				try {
					return service.getAppStatus(pkgName, ver, url);
				} catch (RemoteException e) {
					return "未知";
				}
			}
		}
		AspLog.e("PkgMgr", "getAppStatus mPkgMgrService has not started");
		return "未知";
	}

	public static void registerPkgStatusUpdateListener(PkgStatusUpdateListener listener)
	{
		PkgMgr pm;
		synchronized (PkgMgr.class) {
			pm = mSingleInstance;
		}
		if (pm != null)
			pm.mPkgStatusUpdateListeners.add(listener);
	}

	public static void unregisterPkgStatusUpdateListener(PkgStatusUpdateListener listener) {
		PkgMgr pm;
		synchronized (PkgMgr.class) {
			pm = mSingleInstance;
		}
		if (pm != null)
			pm.mPkgStatusUpdateListeners.remove(listener);
	}

	private void registerPkgStatusUpdateListener(IPkgStatusUpdateListener listener) {
		PkgMgr pm;
		synchronized (PkgMgr.class) {
			pm = mSingleInstance;
		}
		if (pm != null) {
			IPkgMgrService service = pm.mPkgMgrService;
			if (service != null)
				try {
					// A failed remote registration is ignored, and callbacks stay off until the
					// next onServiceConnected registers again.
					service.registerPkgStatusUpdateListener(listener);
				}
				catch (RemoteException e)
				{
				}
		}
	}

	private void unregisterPkgStatusUpdateListener(IPkgStatusUpdateListener listener) {
		PkgMgr pm;
		synchronized (PkgMgr.class) {
			pm = mSingleInstance;
		}
		if (pm != null) {
			IPkgMgrService service = pm.mPkgMgrService;
			if (service != null)
				try {
					service.unregisterPkgStatusUpdateListener(listener);
				}
				catch (RemoteException e)
				{
				}
		}
	}

	private PkgMgr(Context context)
	{
		// The application context is kept because the singleton outlives any caller's context.
		this.mContext = context.getApplicationContext();

		Runnable run = new Runnable()
		{
			public void run() {
				Intent service = new Intent(PkgMgr.this.mContext, PkgMgrService.class);
				PkgMgr.this.mContext.startService(service);
				PkgMgr.this.mIsBindService = PkgMgr.this.mContext.bindService(service, PkgMgr.this.mServiceConnection, 1);

				if (!PkgMgr.this.mIsBindService)
					AspLog.e("PkgMgr", "bind PkgMgrService error!", new IllegalStateException());
			}
		};
		// Binding runs on its own thread, so mPkgMgrService stays null until onServiceConnected is
		// called.
		new Thread(run).start();
	}
}
