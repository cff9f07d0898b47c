/*
 * Runs the download engine as an Android service. onCreate builds three DownloadUrlLoader queues
 * that share one DownloadEventHandler: a default queue whose parallel count comes from
 * preferences, and two single-slot queues. Binding clients get the DownloadDelegate. A worker
 * thread registers one ActionReceiver for system, storage, package, battery and app broadcasts,
 * resumes stored tasks, and starts the network and blacklist watchers, which pause or resume work
 * through the delegate. The main-looper NotificationHandler is the shared funnel: receiver work,
 * listener broadcasts and notification changes are posted to it. After a default-queue completion,
 * a delayed action can end the process, and any new start command cancels it.
 */
package elmero.download;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elmero.download.db.DbParams;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.download.util.IntentUtil;
import elmero.download.util.Utils;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.proto.BatteryInfo;
import elmero.uiframe.util.AndroidTaskUtil;
import elmero.uiframe.util.CmccUtil;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.FileUtil;
import elmero.util.NetworkManager;
import elmero.util.StorageSelector;
import elmero.util.ThreadUtil;
import elmero.util.cypher.CryptSharedPreferences;

public class DownloadService extends Service {
	/**
	 * Threshold is 50 * 1048576 = 52,428,800 bytes; canSupportSilentDownload needs strictly more
	 * free space than this in the download directory.
	 */
	public static final long SILENTDOWNLOAD_STORAGE_AVAIL = 50L // mb
			* (1024 * 1024);// bytes
	/**
	 * Seven days in milliseconds, 7 * 86,400,000 = 604,800,000, handed to clearExpiredDownloadTask
	 * at the end of clearBadDownloadTasks.
	 */
	public static final long SILENTDOWNLOAD_EXPIRED_TIME = (long) 7 * 24 * 60 * 60 * 1000;// ms
	/**
	 * Passed to BatteryInfo.checkToResumeDownload when a battery broadcast arrives; the pause
	 * level below it is the one also compared directly in canSupportSilentDownload.
	 */
	public static final int SILENTDOWNLOAD_BATTERY_RESUME_LEVEL = 30;
	public static final int SILENTDOWNLOAD_BATTERY_PAUSE_LEVEL = 20;

	private static final String TAG = "DownloadService";

	/**
	 * A single receiver instance is registered under several filters, so the one
	 * unregisterReceiver call in onDestroy removes all of them.
	 */
	BroadcastReceiver actionReceiver;
	DownloadUrlLoader defaultLoader;
	
	DownloadDelegate delegate;
	DownloadUrlLoader silentLoader;
	DownloadUrlLoader orderLoader;

	/**
	 * Set first thing in onDestroy; createNotification and updateNotification check it so no
	 * notification work starts once teardown has begun.
	 */
	private boolean destroyed;
	/**
	 * Bound to the main looper in onCreate and null before that; isMainThread dereferences it, so
	 * the notification methods must not run before onCreate.
	 */
	Handler handler = null;

	private NetworkInfo networkInfo = null;
	ContentObserver blacklistObserver;
	private FileObserver dirObserver;
	NetworkManager.NetworkConnectivityListener networkListener;
	/**
	 * Posted 3 s after a completion that leaves nothing to do; onStart, onStartCommand and each
	 * later completion remove it first, so only the latest schedule survives.
	 */
	private Runnable delayStopAction;

	/**
	 * Maps download id to the file name shown in the shared notification, and doubles as the lock
	 * that guards both this map and the notification field.
	 */
	private HashMap<Integer, String> downloadNames;
	/**
	 * Created lazily by the first createNotification, and set back to null when the last item is
	 * removed or all are cancelled, so a later create builds a fresh one.
	 */
	private DownLoadsNotification notification;
	/**
	 * Remote client callbacks; every beginBroadcast on it is taken under a lock on this object,
	 * because RemoteCallbackList does not allow overlapping broadcasts.
	 */
	private RemoteCallbackList<IDownloadListener> listeners;

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler must exist before anything below, because the receiver, observers and loader
		// callbacks all post to it.
		handler = new NotificationHandler(this, getMainLooper());
		actionReceiver = new ActionReceiver();
		delegate = new DownloadDelegate(this);
		DownloadEventHandler loaderDownloadHandler = new DownloadEventHandler(
				this);
		defaultLoader = DownloadUrlLoader.getDefaultDownloadLoader(this);
		defaultLoader.setDownloadEventListener(loaderDownloadHandler);

		silentLoader = DownloadUrlLoader.getDefaultSilentDownloadLoader(this);
		silentLoader.setDownloadEventListener(loaderDownloadHandler);
		orderLoader = DownloadUrlLoader.getDefaultOrderLoader(this);
		orderLoader.setDownloadEventListener(loaderDownloadHandler);

		networkListener = new NetworkManager.NetworkConnectivityListener(this);
		downloadNames = new HashMap<Integer, String>();
		listeners = new RemoteCallbackList<IDownloadListener>();

		batteryInfo = new BatteryInfo();
		delayStopAction = new DelayStopSelfAction(this);
		
		
		// Stored count for the default queue, defaulting to 2; a stored 0 or negative value is
		// raised to 1, so e.g. -3 gives one download at a time.
		int taskCount = CryptSharedPreferences.getDefaultSharedPreferences(this)
				.getInt("PREF_DOWNLOAD_TASKCOUNT_SIMULTANEOUSLY", 2);
		if(taskCount<=0){
			taskCount=1;
		}
		defaultLoader.setSimultaneousCount(taskCount);
		silentLoader.setSimultaneousCount(1);
		orderLoader.setSimultaneousCount(1);
		
		// Receiver registration, restartDownloads and the network and blacklist hookup run on a
		// ThreadUtil worker, so their database and system calls stay off onCreate's thread.
		ThreadUtil.queueWork(new Runnable() {
			@Override
			public void run() {
				IntentFilter filter = new IntentFilter(
						Intent.ACTION_REBOOT);
				registerReceiver(actionReceiver, filter);

				filter = new IntentFilter(
						Intent.ACTION_SHUTDOWN);
				registerReceiver(actionReceiver, filter);

				// the app's own broadcasts: other apps may not send them to this receiver
				filter = new IntentFilter("elmero.download.taskcountchanged");
				// From API 33, the flag keeps this receiver closed to other apps' broadcasts;
				// older releases lack that registerReceiver overload, so they use the plain form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(actionReceiver, filter);
				}

				filter = new IntentFilter(
						"elmero.download.onlywifichanged");
				filter.addAction("com.aspire.installpkg.begin");
				filter.addAction("com.aspire.installpkg.end");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(actionReceiver, filter);
				}

				// Media broadcasts carry a file: data URI, so without addDataScheme("file") none
				// of these actions would match the filter.
				filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
				filter.addAction(Intent.ACTION_MEDIA_REMOVED);
				filter.addAction(Intent.ACTION_MEDIA_EJECT);
				filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
				filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
				filter.addDataScheme("file");
				registerReceiver(actionReceiver, filter);

				// Package broadcasts carry a package: URI, which is why the scheme is added and
				// why the receiver later strips that prefix to get the package name.
				filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
				filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
				filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
				filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
				filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
				filter.addDataScheme("package");
				registerReceiver(actionReceiver, filter);
				filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				registerReceiver(actionReceiver, filter);

				DialogDelegateActivity.registerChoiceReceiver(DownloadService.this, actionReceiver);

				// Runs after the receivers exist, so storage or package changes that arrive while
				// tasks resume are still seen.
				restartDownloads();

				networkListener.startListening();
				// Callbacks arrive through the main handler; the anonymous notifier keeps its own
				// lastNetworkInfo, so only real changes queue work.
				networkListener.registerHandler(handler,
						new NetworkManager.NetworkChangedNotifier() {
							private NetworkInfo lastNetworkInfo;
							
							@Override
							public void onNetworkChanged(
									NetworkManager.NetworkConnectivityListener listener,
									final NetworkInfo info) {
								final NetworkInfo ni = NetworkManager
								.getActiveNetworkInfo(DownloadService.this
										.getApplicationContext());
								// Skips repeated callbacks that report the same network; the
								// stored value is taken through Utils.cloneNetworkInfo so the next
								// comparison is against this reading.
								if(!CompareUtil.compareNetworkInfo(ni, lastNetworkInfo)){
									lastNetworkInfo=Utils.cloneNetworkInfo(ni);
									ThreadUtil.queueWork(new Runnable() {
										
										@Override
										public void run() {
											AspLog.d(TAG, "updataNetworkInfo: mCurrNetworkInfo="
													+ networkInfo + " ni=" + ni);
											// The single-slot silent queue is always stopped
											// first. If a network is up, category 1 is restarted
											// and resumed only when isNetworkTypeAllowed(4, 1)
											// holds and is paused otherwise. With no network, it
											// is paused outright.
											silentLoader.cancelAll();
											if (NetworkManager
													.isNetworkAvailable(DownloadService.this)) {//network changed ,pause or restart
												if (delegate
														.isNetworkTypeAllowed(4, 1)) {
													delegate.restartPendingDownloads(DownloadField.DOWNLOAD_SILENT);
													delegate.resumeAllDownloads(1);
												} else {
													delegate.pauseAllDownloadTask(1);
												}

												// Pending default downloads are restarted on every
												// change that still leaves a network, whatever
												// happened to category 1.
												delegate.restartPendingDownloads(DownloadField.DOWNLOAD);
											} else {
												delegate.pauseAllDownloadTask(1);
											}
										}
									});
								}
							}

							@Override
							public void onAnyDataConnectionChanged(
									NetworkManager.NetworkConnectivityListener listener,
									int type) {
							}
						});

				ContentResolver resolver = getContentResolver();
				// Registered with notifyForDescendants true, so changes to any row under
				// NETBLACKLIST_URI trigger the observer, and it runs on the main handler.
				blacklistObserver = new NetworkBlacklistObserver(
						DownloadService.this, handler);
				resolver.registerContentObserver(DbParams.NETBLACKLIST_URI, true,
						blacklistObserver);
			}
		});


		// Runs synchronously on the creating thread, not on the worker, so its order relative to
		// the queued restartDownloads is not fixed.
		clearBadDownloadTasks();

		// Watches only the top level of the download directory, and only for deletions.
		dirObserver = new DownloadFileObserver(this, StorageSelector.getInstance().getDownloadDirectory());
		dirObserver.startWatching();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A fresh start cancels any pending self-stop, so a service started again within the 3 s
		// window is not torn down.
		if (handler != null) {
			if (delayStopAction != null) {
				handler.removeCallbacks(delayStopAction);
			}
		}
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Same cancellation as onStart; both callbacks are covered because either may be the entry
		// point on a given platform level.
		if (handler != null) {
			if (delayStopAction != null) {
				handler.removeCallbacks(delayStopAction);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Set before any release, so notification calls from threads still running see the flag
		// and return.
		destroyed = true;

		if (dirObserver != null) {
			dirObserver.stopWatching();
		}

		AspLog.d(TAG, "onDestroy Process=" + Process.myPid());
		if (blacklistObserver != null) {
			ContentResolver resolver = getContentResolver();
			resolver.unregisterContentObserver(blacklistObserver);
		}
		networkListener.unregisterHandler(handler);
		networkListener.stopListening();

		listeners.kill();

		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, for example if the worker had not yet run; the catch lets teardown continue.
		if (actionReceiver != null) {
			try {
				unregisterReceiver(actionReceiver);
			} catch (Exception e) {
				AspLog.v(TAG, "unregisterReceiver fail while onDestroy,reason="
						+ e);
			}
			DialogDelegateActivity.unregisterChoiceReceiver(this, actionReceiver);
		}

		DataLoader loader = DataLoader.getDefault(this);
		loader.cancelAll();

		cancelNotifications();

		AspLog.v(TAG, "start to unbindLoginService");
		defaultLoader.cancelAll();
		
		if (silentLoader != null) {
			silentLoader.cancelAll();
		}

		super.onDestroy();
		// Called after super.onDestroy, so the manager is torn down only once the service itself
		// has finished its own cleanup.
		DownloadManager.destroy();

		AspLog.v(TAG, "start to dispatchOnDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every binding client gets the same DownloadDelegate, which also receives this service in
		// its constructor.
		return delegate;
	}

	protected boolean isNetworkAvailable() {
		// True only when a network is up and it is either not a CMCC network or CmccUtil reports a
		// login or a passing check; checkCmcc is evaluated only when isCmccLogged is false.
		return NetworkManager.isNetworkAvailable(this)
				&& (!NetworkManager.isCMCCNetwork(this) || CmccUtil
						.isCmccLogged() || CmccUtil.checkCmcc());
	}

	public IHttpHeaderMaker getHeaderMaker(final long startOffset,
			final long endOffset, final int pos, final int partId,
			final String dowloadUrl) {
		return new DownloadHeaderMaker(this, startOffset, endOffset, pos,
				partId, dowloadUrl);
	}

	public IHttpHeaderMaker getHeaderMaker(final DownloadBlock block,
			final int partId, final int pos, final String dowloadUrl) {
		return new DownloadHeaderMaker(this, block, partId, pos, dowloadUrl);
	}

	/**
	 * Delegates to the five-argument form with a null URL.
	 */
	public IHttpHeaderMaker getHeaderMaker(long start, long end,
			int downloadId, int partId) {
		return getHeaderMaker(start, end, downloadId, partId, null);
	}

	/**
	 * All downloads share the single id NF_ID, so one cancel clears the whole notification; names
	 * are cleared under the same lock so no stale title survives.
	 */
	private void cancelNotifications() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (downloadNames) {
			AspLog.i(TAG, "cancel mDownloadNotify start...");
			downloadNames.clear();
			if (notification != null) {
				manager.cancel(DownLoadsNotification.NF_ID);
				AspLog.i(TAG, "mDownloadNotify cancel "
						+ DownLoadsNotification.NF_ID);
				notification = null;
			}
			AspLog.i(TAG, "cancel mDownloadNotify finished...");
		}
	}

	/**
	 * Scans by reference equality inside a broadcast and registers only if the listener is absent;
	 * a null listener is ignored. The lock keeps this scan from overlapping the copy made in
	 * copyDownloadListeners.
	 */
	protected void addDownloadListener(IDownloadListener listener) {
		boolean found = false;
		synchronized (listeners) {
			if (listener != null) {
				int size = listeners.beginBroadcast();
				for (int i = 0; i < size; i++) {
					IDownloadListener val = listeners.getBroadcastItem(i);
					if (val == listener) {
						found = true;
						break;
					}
				}
				listeners.finishBroadcast();

				if (!found) {
					listeners.register(listener);
				}

				AspLog.i(TAG, "DownloadService -->addListener "
						+ listener.toString());
			}
		}
	}

	/**
	 * Unregisters under the same lock as add and copy; a null listener is ignored.
	 */
	protected void removeDownloadListener(IDownloadListener listener) {
		synchronized (listeners) {
			if (listener != null) {
				listeners.unregister(listener);
				AspLog.i(TAG, "DownloadService -->removeListener "
						+ listener.toString());
			}
		}
	}

	/**
	 * Posted by DownloadFileObserver through the main handler; on the main thread it re-queues
	 * itself to a ThreadUtil worker, which then takes the first branch and runs the cleanup there.
	 */
	static final class ClearBadTasksAction implements Runnable {
		private DownloadService service;

		ClearBadTasksAction(DownloadService service) {
			this.service = service;
		}

		@Override
		public void run() {
			if (!service.isMainThread()) {
				service.clearBadDownloadTasks();
			} else {
				ThreadUtil.queueWork(this);
			}
		}
	}

	/**
	 * Three gates, in order. First, battery below 20 while discharging fails: 15% discharging
	 * fails, while 15% charging passes. Second, a null download path, or one equal to the phone
	 * download path, fails. Third, free space there must exceed 52,428,800 bytes.
	 */
	final boolean canSupportSilentDownload() {
		if (batteryInfo.level < SILENTDOWNLOAD_BATTERY_PAUSE_LEVEL
				&& batteryInfo.status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
			AspLog.w(TAG, "canSupportSlientDownload batteryinfo="
					+ batteryInfo);
			return false;
		}

		String fullPath = DownloadField.getDownloadDirPath(this);

		String phonePath = DownloadField.getPhoneDownloadDirPath(this);
		if (fullPath == null || fullPath.equals(phonePath)) {
			AspLog.w(TAG, "canSupportSlientDownload downloadPath=" + fullPath);
			return false;
		}

		// At exactly 52,428,800 bytes available the strict comparison fails and the method returns
		// false.
		long storageAvail = FileUtil.getStatFsAvailableSize(fullPath);
		if (storageAvail > SILENTDOWNLOAD_STORAGE_AVAIL) {
			return true;
		}

		AspLog.w(TAG, "canSupportSlientDownload storageAvail=" + storageAvail);
		return false;
	}

	/**
	 * Turns deletions in the download directory into a delayed clearBadDownloadTasks run.
	 */
	static final class DownloadFileObserver extends FileObserver {
		private DownloadService service;
		private ClearBadTasksAction clearTask;

		public DownloadFileObserver(DownloadService service, String path) {
			// Registers for DELETE only, so onEvent sees no other event masks from this watcher.
			super(path, FileObserver.DELETE);
			this.service = service;
			clearTask = new ClearBadTasksAction(service);
		}

		@Override
		public void onEvent(int event, String path) {
			if (event == FileObserver.DELETE) {
				AspLog.i(TAG, "DownloadFileObserver observe delete " + path);

				// Debounces through the main handler: each delete removes the pending action and
				// posts it again 1 s out, so five quick deletes trigger one cleanup 1 s after the
				// last.
				if (service.handler != null) {
					// remove invalid task
					service.handler.removeCallbacks(clearTask);
					service.handler.postDelayed(clearTask, 1000);
				}
			}
		}

	}

	/**
	 * Queued after a package is added or replaced. It finds top-level APKs in the download
	 * directory whose archive package name occurs within mPackageName, then deletes them through
	 * the delegate.
	 */
	final class InstalledApkDeleter implements Runnable {
		private DownloadService service = DownloadService.this;
		private String mPackageName;

		public InstalledApkDeleter(String packageName) {
			mPackageName = packageName;
		}

		@Override
		public void run() {
			// Returns at once if the download directory does not exist, so no scan runs against a
			// missing path.
			File downloadDir = new File(DownloadField.getDownloadDirPath(service
					.getApplicationContext()));
			if (!downloadDir.exists()) {
				return;
			}

			PackageManager pm = service.getPackageManager();
			File[] children = downloadDir.listFiles();

			List<String> deleteList = new ArrayList<String>();
			// Each file is checked inside its own try, so one unreadable archive is logged and the
			// scan goes on to the rest.
			for (int i = 0; i < children.length; ++i) {
				File file = children[i];

				try {
					String fullPath = file.getAbsolutePath();
					if (file.isFile()) {
						String lower = fullPath.toLowerCase();
						if (lower.endsWith(".apk")) {
							PackageInfo pi = pm.getPackageArchiveInfo(
									file.getAbsolutePath(),
									PackageManager.GET_ACTIVITIES);
							// Matches with String.contains on the stored package name, and keeps
							// only the file name after the last '/', which is what
							// deleteDownloadFile receives.
							if (pi != null && pi.applicationInfo != null
									&& mPackageName
											.contains(pi.applicationInfo.packageName)) {
								String fileName = fullPath
										.substring(fullPath.lastIndexOf('/') + 1);
								deleteList.add(fileName);
							}
						}
					}
				} catch (Exception e) {
					AspLog.w(TAG,
							"DownloadFileDelete error " + Log.getStackTraceString(e));
				}
			}

			// Waits 2 s before deleting, and deletes only when Utils.isDeleteInstalledApk allows
			// it; otherwise each match is just logged.
			if (deleteList.size() > 0) {
				try {
					Thread.sleep(1000 * 2);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Context context = service.getApplicationContext();
				boolean deleteFile = Utils.isDeleteInstalledApk(context);
				
				for (String fileName : deleteList) {
					try {
						if (deleteFile) {
							service.delegate.deleteDownloadFile(null, null,
									fileName, deleteFile);
						}

						AspLog.v(TAG, "DownloadFileDelete sucessed path = "
								+ fileName);
					} catch (Exception e) {
						AspLog.w(TAG, "DownloadFileDelete error "
								+ Log.getStackTraceString(e));
					}
				}
			}
		}

	}

	/**
	 * Handles every registered broadcast. onReceive only posts to the main handler, and branches
	 * with heavy work hand it on to a ThreadUtil worker.
	 */
	final class ActionReceiver extends BroadcastReceiver {
		private DownloadService service;

		ActionReceiver() {
			service = DownloadService.this;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Posting defers handling past onReceive's return, so intent and context are captured
			// as finals for the runnable.
			service.handler.post(new Runnable() {
				@Override
				public void run() {
					String action = intent.getAction();
					AspLog.d(TAG, "BroadcastReceiver intent = " + intent
							+ ",act=" + action);

					if (action != null) {
						if ("elmero.download.dialog.choice".equals(action)) {//dialog button clicked to change task state
							delegate.onDialogChoice(intent);
						} else if ("com.aspire.installpkg.begin".equals(action)) {
							changeDownloadState(
									IntentUtil.getContentUrl(intent),
									DownloadField.INSTALLING);
						} else if ("com.aspire.installpkg.end".equals(action)) {
							changeDownloadState(
									IntentUtil.getContentUrl(intent),
									DownloadField.END);
						} else if (action.equals(Intent.ACTION_REBOOT)
								|| action.equals(Intent.ACTION_SHUTDOWN)) {
							defaultLoader.cancelAll();
							if (silentLoader != null) {
								silentLoader.cancelAll();
							}
						} else if (action
								.equals("elmero.download.taskcountchanged")) {
							// The extra defaults to the current simultaneous count, so a broadcast
							// without it applies the same value again; failures are logged and the
							// broadcast is otherwise ignored.
							int maxRunCount=intent.getIntExtra("taskRunningCount", defaultLoader.getSimultaneousCount());
							
							AspLog.w(TAG, "BroadcastReceiver maxRunCount = "+maxRunCount);
							try {
								delegate.setDownloadMaxCount(maxRunCount);
							} catch (Exception e) {
								AspLog.e(TAG, "setDownloadMaxCount fail reason="+e);
							}
							
						} else if (action
								.equals(Intent.ACTION_PACKAGE_ADDED)// 安装完成
								|| Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
							// The data string has the form "package:com.example"; substring(8)
							// drops the 8-character "package:" prefix, leaving "com.example".
							String packageName = intent.getDataString()
									.substring(8);

							PackageInfo pi = null;
							try {
								pi = getPackageManager().getPackageInfo(
										packageName, 0);
								if (pi != null) {
									String version = pi.versionName;
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							AspLog.v(TAG, "packageName = " + packageName);

							// An "installed" report goes out only when a stored download row
							// matches this package, and it carries that row's original start time.
							DownloadParams params = DownloadDBTool
									.getDownloadParams(DownloadService.this,
											packageName);
							if (params != null) {
								delegate.reportDownloadStatus(-1, params,
										"installed", params.starttime);
							}

							// APK cleanup is queued to a worker regardless of whether a matching
							// download row exists.
							ThreadUtil.queueWork(new InstalledApkDeleter(packageName));
						} else if (action
								.equals(Intent.ACTION_MEDIA_UNMOUNTED)
								|| action.equals(Intent.ACTION_MEDIA_EJECT)
								|| action.equals(Intent.ACTION_MEDIA_REMOVED)) {
							final String mediaPath =intent.getDataString();
							ThreadUtil.queueWork(new Runnable() {//move to other thread
								@Override
								public void run() {
									Cursor cursor = DownloadDBTool.queryAll(getApplicationContext(), -1);
									// The count check matters because the do-while reads the first
									// row before testing; on an empty cursor moveToFirst would
									// fail and getInt would throw.
									if (cursor != null && cursor.getCount() > 0) {
										cursor.moveToFirst();
										do {
											int state = cursor.getInt(cursor.getColumnIndex("state"));
											if (state == DownloadField.START || state == DownloadField.WAIT) {
												String localFile = cursor.getString(cursor.getColumnIndex("localfile"));
												if(localFile!=null){
													localFile="file://"+localFile;
												}else{
													localFile="file://";
												}
													
												AspLog.i(TAG, "Medial EJECT path=" + mediaPath + ",localFile=" + localFile);

												// Only rows in START or WAIT are checked, so
												// finished or paused tasks on the removed volume are
												// left untouched.
												if (localFile.startsWith(mediaPath)) {
													Uri uri = DownloadDBTool.getCursorUri(DbParams.CONTENT_URI, cursor);
													delegate.pauseDownloadByUri(uri);
												}
											}
										} while (cursor.moveToNext());
									}

									if (cursor != null) {
										cursor.close();
										cursor = null;
									}
								}
							});
						} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
							// The new reading is compared with the stored one, first against the
							// resume level 30 and then against the pause level 20. Every branch
							// copies it in, so batteryInfo always ends up holding the latest
							// broadcast.
							BatteryInfo scale = new BatteryInfo();
							scale.fromIntent(intent);
							// On a resume verdict, category 1 is resumed on a worker only if
							// isNetworkTypeAllowed(4, 1) also holds; otherwise the reading is
							// stored and nothing is resumed.
							if(batteryInfo.checkToResumeDownload(scale, SILENTDOWNLOAD_BATTERY_RESUME_LEVEL)){
								batteryInfo.copyFrom(scale);
								if (silentLoader != null) {
									if(silentLoader != null){
										if (delegate.isNetworkTypeAllowed(4, 1)) {
											Runnable scheduleResumeSlientDownloadTask = new Runnable() {
												@Override
												public void run() {
													delegate.resumeAllDownloads(1);
												}
											};
											AspLog.i(TAG, "scheduleResumeSlientDownloadTask battery="+batteryInfo);
											ThreadUtil.queueWork(scheduleResumeSlientDownloadTask);
										}
									}
								}
							}else if(batteryInfo.checkToPauseDownload(scale,SILENTDOWNLOAD_BATTERY_PAUSE_LEVEL)){
								// On a pause verdict, category 1 is paused on a worker without any
								// network check.
								batteryInfo.copyFrom(scale);
								if (silentLoader != null) {
									Runnable schedulePauseSlientDownloadTask = new Runnable() {
										@Override
										public void run() {
											delegate.pauseAllDownloadTask(1);
										}
									};
									AspLog.i(TAG, "schedulePauseSlientDownloadTask battery="+batteryInfo);
									ThreadUtil.queueWork(schedulePauseSlientDownloadTask);
								}
							}else{
								// Neither threshold crossed: only the stored reading is updated,
								// so canSupportSilentDownload sees the latest level and status.
								batteryInfo.copyFrom(scale);
							}
							AspLog.i(TAG, "ACTION_BATTERY_CHANGED scale="+batteryInfo);
						}
					}
				}
			});
		}
	}

	private BatteryInfo batteryInfo;

	/**
	 * Compares against the handler's looper thread rather than Looper.getMainLooper, so it means
	 * "on the handler's thread"; it requires onCreate to have set the handler.
	 */
	final boolean isMainThread() {
		return Thread.currentThread() == handler.getLooper().getThread();
	}

	/**
	 * Replaces the map with a fresh query each time, so notifyStates reflects the database at the
	 * moment of each notification change.
	 */
	private void refreshDownloadStates() {
		notifyStates = DownloadDBTool.queryAllDownloadState(this);
	}

	/**
	 * Holds per-id state strings from DownloadDBTool.queryAllDownloadState, and is passed to every
	 * DownLoadsNotification call.
	 */
	private HashMap<Integer, String[]> notifyStates = new HashMap<Integer, String[]>();
	/**
	 * Message codes for NotificationHandler, used to replay create, update and remove on the
	 * handler thread.
	 */
	static final int DN_CREATE = 1;
	static final int DN_UPDATE = 2;
	static final int DN_REMOVE = 3;

	/**
	 * Looks up every row stored for this file. For each one whose values and params load, it
	 * reports the given state through notifyProgressSilently, with current size from the file's
	 * start offset and total from "filelength". An empty path does nothing.
	 */
	private void changeDownloadState(String localfile, int state) {
		if (!TextUtils.isEmpty(localfile)) {
			Uri[] uris = DownloadDBTool.queryByFileName(this, localfile);
			if (uris != null && uris.length != 0) {
				for (Uri uri : uris) {
					ContentValues cv = DownloadDBTool.getContentValues(this,
							uri);
					DownloadParams params = DownloadDBTool.getDownloadParams(
							this, cv);
					if (cv != null && params != null) {
						// The offset is read from the file itself rather than the row, so the
						// reported progress follows what is actually on disk.
						long currSize = DownloadDBTool
								.getDownloadStartOffset(localfile);
						long totalSize = cv.getAsLong("filelength");
						int newState = state;
						int oldstate = cv.getAsInteger("state");
						final int downloadId = cv.getAsInteger("_id");
						AspLog.i(TAG, "changeDownloadState state=" + state
								+ ",oldstate=" + oldstate + ",localfile="
								+ localfile);
						delegate.notifyProgressSilently(downloadId, params,
								currSize, totalSize, newState);
					}
				}
			}
		}
	}

	/**
	 * Safe to call from any thread. Off the handler thread it posts DN_CREATE and returns;
	 * NotificationHandler calls it again on the handler thread, where the direct branch runs. The
	 * state rides in NotificationInfo.progress.
	 */
	public void createNotification(int downloadId, String filename,
			int state) {
		if (!destroyed) {
			if (!isMainThread()) {
				handler.obtainMessage(DN_CREATE,
						new NotificationInfo(downloadId, filename, state))
						.sendToTarget();
			} else {
				// Creates the shared notification on first use and records the name before
				// updateNotification, because the update looks the name up by id.
				synchronized (downloadNames) {
					if (notification == null) {
						notification = new DownLoadsNotification();
					}
					downloadNames.put(downloadId, filename);
					notification.createNotification(this);

					AspLog.i(TAG, "createNotification create: "
							+ DownLoadsNotification.NF_ID + " " + filename
							+ " " + state);
				}

				// Called outside the lock; updateNotification takes the lock again itself.
				updateNotification(downloadId, state);
			}
		}
	}

	/**
	 * Drops the update when no notification exists yet, so updates before any create are ignored.
	 * Otherwise off-thread calls are posted as DN_UPDATE and applied on the handler thread.
	 */
	public void updateNotification(final int downloadId, final int state) {
		if (!destroyed) {
			synchronized (downloadNames) {
				if (notification == null) {
					return;
				}
			}
			if (!isMainThread()) {
				handler.obtainMessage(DN_UPDATE,
						new NotificationInfo(downloadId, null, state))
						.sendToTarget();
			} else {
				synchronized (downloadNames) {
					String filename = downloadNames.get(downloadId);

					if (notification != null) {
						// Refreshed even for states that fall to the default branch, which returns
						// without touching the notification or logging.
						refreshDownloadStates();
						switch (state) {
						case DownloadField.WAIT:
						case DownloadField.WAIT_FOR_WIFI:
							notification.updataInfo(downloadId, filename, state,
									notifyStates);
							break;
						case DownloadField.STOP:
							notification.updataInfo(downloadId, filename, state,
									notifyStates);
							break;
						case DownloadField.START:
						case DownloadField.ASSEMBLING:
							notification.updataInfo(downloadId, filename, state,
									notifyStates);
							break;
						case DownloadField.PAUSE:
							notification.updataInfo(downloadId, filename, state,
									notifyStates);
							break;
						// END, DELETED and ERROR each use a dedicated DownLoadsNotification call,
						// while the waiting, running, paused and stopped states all go through
						// updataInfo.
						case DownloadField.END:
							notification.completeInfo(downloadId, filename,
									state, notifyStates);
							break;
						case DownloadField.DELETED:
							notification.removeInfo(downloadId, notifyStates);
							break;
						case DownloadField.ERROR:
							notification.errorInfo(downloadId, filename, state,
									notifyStates);
							break;
						default:
							return;
						}

						AspLog.i(TAG, "updateNotification: "
								+ DownLoadsNotification.NF_ID + " " + filename
								+ " " + state);
					}
				}
			}
		}
	}

	/**
	 * Returns when no notification exists. Off the handler thread it posts DN_REMOVE with only the
	 * id, and on it removes the item from both maps.
	 */
	void removeNotifyItem(int downloadId) {
		synchronized (downloadNames) {
			if (notification == null) {
				return;
			}
		}

		if (!isMainThread()) {
			handler.obtainMessage(DN_REMOVE,
					new NotificationInfo(downloadId, null, 0, 0L, 0L, 0)).sendToTarget();
		} else {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			synchronized (downloadNames) {
				if (notification != null) {
					refreshDownloadStates();
					notification.removeInfo(downloadId, notifyStates);
					downloadNames.remove(downloadId);
					notifyStates.remove(downloadId);

					AspLog.i(TAG, "mDownloadItemsNotifications removeInfo "
							+ downloadId);

					// notifyStates was just re-queried and then had this id removed; when nothing
					// is left, the shared notification is cancelled and dropped, so the next
					// create builds a new one.
					if (notifyStates.isEmpty()) {
						manager.cancel(DownLoadsNotification.NF_ID);

						notification = null;
					}
				}
			}
		}
	}

	/**
	 * Runs on the main looper. Because the re-called methods then pass isMainThread, each message
	 * is handled directly and never posted again.
	 */
	static final class NotificationHandler extends Handler {
		private DownloadService service;

		NotificationHandler(DownloadService service, Looper looper) {
			super(looper);
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DN_CREATE:// create
			{
				NotificationInfo info = (NotificationInfo) msg.obj;
				service.createNotification(info.notifyId, info.text,
						info.progress);
			}
				break;
			case DN_UPDATE:// update
			{
				NotificationInfo info = (NotificationInfo) msg.obj;
				service.updateNotification(info.notifyId, info.progress);
			}
				break;
			case DN_REMOVE:// remove
			{
				NotificationInfo info = (NotificationInfo) msg.obj;
				service.removeNotifyItem(info.notifyId);
			}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * Message payload: the id, the file name, and in progress the download state passed to
	 * createNotification and updateNotification.
	 */
	static final class NotificationInfo {
		int notifyId;
		String text;
		int progress;

		/**
		 * Keeps only the id, setting text to null and progress to 0; removeNotifyItem uses it, and
		 * needs nothing else.
		 */
		NotificationInfo(int notifyId, String text, int state, long currSize,
				long totalSize, int pos) {
			this.notifyId = notifyId;
			this.text = null;
			this.progress = 0;
		}

		NotificationInfo(int notifyId, String text, int progress) {
			this.notifyId = notifyId;
			this.text = text;
			this.progress = progress;
		}
	}

	/**
	 * Posts to the main handler, immediately when delayMs is 0 or negative, otherwise after
	 * delayMs. The remote calls go to a snapshot of the listeners, so the lock is not held during
	 * binder calls.
	 */
	public void onNotifyDownloadListeners(final long delayMs,
			final String pkgName, final String desc, final String filePath,
			final long totalSize, final long currSize, final int state,
			final long errorCode, final int errorState, final int errorType,
			final int locallogId, final float status) {
		final DownloadService service = this;
		Runnable action = new Runnable() {
			@Override
			public void run() {
				try {
					// Iterating a copy means a listener that adds or removes itself during its
					// callback does not start a second broadcast on the main list.
					RemoteCallbackList<IDownloadListener> copy = service.copyDownloadListeners();
					int size = copy.beginBroadcast();
					for (int i = 0; i < size; i++) {
						// Each listener is called in its own try, so a RemoteException from one
						// client does not stop delivery to the rest; the copy is killed afterward.
						try {
							copy.getBroadcastItem(i).onDownloadAction(pkgName, desc,
									filePath, totalSize, currSize,
									state, errorCode, errorState,
									errorType, locallogId, status);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					copy.finishBroadcast();
					copy.kill();
				} catch (Exception e) {
					Log.w("DownloadService", Log.getStackTraceString(e));
				}
			}
		};

		if (delayMs > 0) {
			handler.postDelayed(action, delayMs);
		} else {
			handler.post(action);
		}
	}

	/**
	 * Passes -1 as the delay, which takes the immediate post branch.
	 */
	public void onNotifyDownloadListeners(String pkgName, String desc,
			String filePath, long totalSize, long currSize, int state,
			long errorCode, int errorState, int errorType, int locallogId,
			float status) {
		onNotifyDownloadListeners(-1, pkgName, desc, filePath, totalSize,
				currSize, state, errorCode, errorState, errorType, locallogId,
				status);
	}

	/**
	 * Registers every current listener into a new list while holding the lock, so this broadcast
	 * cannot overlap one in add.
	 */
	private RemoteCallbackList<IDownloadListener> copyDownloadListeners() {
		RemoteCallbackList<IDownloadListener> copy = new RemoteCallbackList<IDownloadListener>();

		synchronized (listeners) {
			int size = listeners.beginBroadcast();
			for (int i = 0; i < size; i++) {
				IDownloadListener val = listeners.getBroadcastItem(i);

				copy.register(val);
			}
			listeners.finishBroadcast();
		}
		return copy;
	}

	/**
	 * Same delivery path as the progress overload, but calls onDownloadEvent, and with a null tag
	 * it only logs and sends nothing.
	 */
	public void onNotifyDownloadListeners(final long delayMs,
			final String tag, final String desc) {
		final DownloadService service = this;
		Runnable action = new Runnable() {
			@Override
			public void run() {
				try {
					AspLog.d(TAG, "notifyDownloadEvent: " + tag + " flag:"
							+ desc);

					if (tag != null) {
						RemoteCallbackList<IDownloadListener> copy = service.copyDownloadListeners();
						int size = copy.beginBroadcast();
						for (int i = 0; i < size; i++) {
							try {
								copy.getBroadcastItem(i).onDownloadEvent(tag, desc);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						copy.finishBroadcast();
						copy.kill();
					}
				} catch (Exception e) {
					Log.w("DownloadService", Log.getStackTraceString(e));
				}
			}
		};

		if (delayMs > 0) {
			handler.postDelayed(action, delayMs);
		} else {
			handler.post(action);
		}
	}

	/**
	 * Immediate form, with a delay of -1; used by onDownloadCompleted to send
	 * "event_download_no_tasks".
	 */
	public void onNotifyDownloadListeners(String tag, String desc) {
		onNotifyDownloadListeners(-1, tag, desc);
	}

	/**
	 * Reacts to changes in the network blacklist. Each change stops the silent queue and pauses
	 * category 1 at once, then schedules this runnable to restart and resume them later.
	 */
	static final class NetworkBlacklistObserver extends ContentObserver
			implements Runnable {
		private DownloadService service;

		public NetworkBlacklistObserver(DownloadService service, Handler handler) {
			super(handler);
			this.service = service;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			DownloadUrlLoader silentLoader = service.silentLoader;
			DownloadDelegate delegate = service.delegate;
			Handler handler = service.handler;

			// Stopping comes before the delay, so no category 1 transfer keeps running while the
			// new blacklist may apply.
			silentLoader.cancelAll();
			delegate.pauseAllDownloadTask(1);

			// Debounce: two changes 1 s apart cancel the first schedule, so the resume runs 3 s
			// after the second.
			handler.removeCallbacks(this);
			handler.postDelayed(this, 3000);
		}

		/**
		 * Restarts pending DOWNLOAD_SILENT rows and resumes category 1; any blacklist check is
		 * left to those delegate calls.
		 */
		@Override
		public void run() {
			DownloadDelegate delegate = service.delegate;

			delegate.restartPendingDownloads(DownloadField.DOWNLOAD_SILENT);
			delegate.resumeAllDownloads(1);
		}
	}

	/**
	 * Shared by all three loaders. Starts on the default queue push the silent queue aside, and
	 * default completions bring it back and may schedule the service to stop.
	 */
	static final class DownloadEventHandler implements
			DownloadUrlLoader.DownloadEventListener {
		private DownloadService service;

		DownloadEventHandler(DownloadService service) {
			this.service = service;
		}

		/**
		 * Runs on a worker. A default start always stops the silent queue and category 1. A silent
		 * start is undone only while the default queue has tasks, so default downloads take
		 * priority.
		 */
		@Override
		public void onDownloadStart(final DownloadUrlLoader loader) {
			final DownloadEventHandler self = this;
			ThreadUtil.queueWork(new Runnable() {

				@Override
				public void run() {
					DownloadUrlLoader normalLoader = self.service.defaultLoader;
					DownloadUrlLoader silentLoader = self.service.silentLoader;
					DownloadDelegate delegate = self.service.delegate;

					// Starts from the single-slot order queue match neither branch and change
					// nothing.
					if (loader == normalLoader) {
						silentLoader.cancelAll();
						delegate.pauseAllDownloadTask(1);
					} else if (loader == silentLoader) {
						if (normalLoader.getCount() > 0) {
							silentLoader.cancelAll();
							delegate.pauseAllDownloadTask(1);
						}
					}
				}
			});
		}

		/**
		 * The synchronized modifier only guards the post itself; the work runs later on the main
		 * handler.
		 */
		@Override
		public synchronized void onDownloadCompleted(
				final DownloadUrlLoader loader) {
			final DownloadEventHandler self = this;
			self.service.handler.post(new Runnable() {

				@Override
				public void run() {
					DownloadUrlLoader normalLoader = self.service.defaultLoader;
					DownloadDelegate delegate = self.service.delegate;

					// Only default-queue completions restart and resume the silent category;
					// completions from the other queues go straight to the stop check.
					if (loader == normalLoader) {
						delegate.restartPendingDownloads(DownloadField.DOWNLOAD_SILENT);
						delegate.resumeAllDownloads(1);
					}

					Handler handler = self.service.handler;
					// Any pending stop is cancelled first, so it is rescheduled only if this check
					// again finds nothing to do.
					handler.removeCallbacks(self.service.delayStopAction);
					DownloadService service = self.service;
					ActivityManager.RunningTaskInfo rti = AndroidTaskUtil
							.getCurrentTask(service, null);
					if (rti != null) {
						AspLog.d(TAG, "isAllActivityFinish running task: running="
								+ rti.numRunning + ",topActivity="
								+ rti.topActivity + ",baseActivity="
								+ rti.baseActivity + ",numact="
								+ rti.numActivities + ",task=" + rti);
					}
					// Treated as finished when the current task is not this app's or has no
					// running activities; only then is the database checked.
					boolean isAllActFinish = !AndroidTaskUtil.isMyTask(service, rti)
							|| rti.numRunning == 0;

					AspLog.i(TAG, "handleDownloadCompletedInMain loader=" + loader
							+ ",allactfinish=" + isAllActFinish);

					if (isAllActFinish) {
						boolean hasTask = false;
						Cursor cursor = DownloadDBTool.queryAll(service, -1);
						// Stops at the first WAIT or START row; the count check keeps the do-while
						// from reading an empty cursor.
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							do {
								int state = cursor.getInt(cursor
										.getColumnIndex("state"));
								if (state == DownloadField.WAIT
										|| state == DownloadField.START) {
									hasTask = true;
									break;
								}
							} while (cursor.moveToNext());
						}

						if (cursor != null) {
							cursor.close();
							cursor = null;
						}

						// With no waiting or running row left, clients are told there are no tasks
						// and the stop is scheduled 3 s later, in time for a new start or
						// completion to remove it.
						if (!hasTask) {
							// notify apps that no download tasks any more
							service.onNotifyDownloadListeners(
									"event_download_no_tasks", "");
							AspLog.i(TAG,
									"handleDownloadCompletedInMain delaystopselfAction="
											+ service.delayStopAction);
							// Uses the single delayStopAction instance, so removeCallbacks
							// elsewhere can find and cancel exactly this post.
							handler.postDelayed(service.delayStopAction, 3000);
						} else {
							AspLog.i(TAG,
									"handleDownloadCompletedInMain still download task");
						}
					}
				}
			});
		}

	}

	/**
	 * Ends the process through DownloadManager.exit with this process id.
	 */
	static final class DelayStopSelfAction implements Runnable {
		private DownloadService service;

		private DelayStopSelfAction(DownloadService service) {
			this.service = service;
		}

		@Override
		public void run() {
			AspLog.i(TAG, "DelayStopSelfAction mDownloadService="
					+ service);
			// The reference is cleared after the first run, so any later run of the same instance
			// only logs.
			if (service != null) {
				DownloadManager.exit(Process.myPid());
				service = null;
			}
		}
	}

	/**
	 * Cleans up in two passes and then expires old tasks. The first pass deletes rows, with their
	 * block files, that are finished but whose file is gone. The second deletes stray files in the
	 * download directory. Finally, category 1 tasks older than 7 days are expired.
	 */
	final void clearBadDownloadTasks() {
		Cursor cursor = DownloadDBTool.queryAll(delegate.service, -1);
		List<String> localFiles = new ArrayList<String>();
		try {
			if (cursor != null && cursor.getCount() > 0) {
				List<Uri> badUris = new ArrayList<Uri>();
				cursor.moveToFirst();
				do {
					// Every non-empty path is recorded as owned whatever its state, so the second
					// pass never deletes a file that any row points to.
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					String localFile = cursor.getString(cursor.getColumnIndex("localfile"));
					// finished tasks whose file is gone
					if ((state == DownloadField.END || state == DownloadField.INSTALLING || state == DownloadField.INSTALLED)
							&& (TextUtils.isEmpty(localFile) || !new File(localFile).exists())) {
						badUris.add(DownloadDBTool.getCursorUri(DbParams.CONTENT_URI, cursor));
						DownloadBlocks.deleteBlkFile(delegate.service, localFile);
					}
					if (!TextUtils.isEmpty(localFile)) {
						localFiles.add(localFile);
					}
				} while (cursor.moveToNext());
				// Deletion happens after the cursor loop, so rows are not removed while they are
				// being read.
				if (badUris.size() > 0) {
					for (Uri uri : badUris) {
						DownloadParams params = DownloadDBTool.getDownloadParams(delegate.service, uri);
						// When params load, the delegate deletes the row with its file data;
						// otherwise the row alone is removed by URI.
						if (params != null) {
							delegate.deleteDownloadFile(uri.toString(), params.downloadUrl,
									params.downloadTag, true);
							continue;
						}
						DownloadDBTool.deleteByUri(delegate.service, uri);
					}
				}
			}
		} catch (Exception e) {
			AspLog.e(DownloadDelegate.logTag, "clearAllBadDownloadTask  fail, reason=" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// delete empty or hidden files that belong to no task
		File[] files = new File(DownloadField.getDownloadDirPath(delegate.service)).listFiles();
		// listFiles returns null when the directory is missing or unreadable, and then this pass
		// is skipped.
		if (files != null) {
			for (File file : files) {
				String fullPath = file.getAbsolutePath();
				boolean owned = false;
				// A file counts as owned if it is a row's path or that path's block file from
				// DownloadBlocks.createBlockName.
				for (String localFile : localFiles) {
					if (fullPath.equals(localFile)) {
						owned = true;
						break;
					}
					if (fullPath.equals(DownloadBlocks.createBlockName(delegate.service, localFile))) {
						owned = true;
						break;
					}
				}
				// An unowned file goes only if it is empty or has "/." in its path. For example,
				// an unowned "/sdcard/dl/.tmp" is deleted, while an unowned non-empty
				// "/sdcard/dl/a.apk" is kept.
				if (!owned && (file.length() == 0L || fullPath.contains("/."))) {
					AspLog.w(DownloadDelegate.logTag, "clearAllBadDownloadTask will delete file=" + fullPath);
					file.delete();
				}
			}
		}
		// Runs even when the first pass threw, since the catch above only logs.
		delegate.clearExpiredDownloadTask(1, SILENTDOWNLOAD_EXPIRED_TIME);
	}

	/**
	 * Clears any leftover notification first, then resumes category 0 and then category 1, the
	 * same order each time the worker runs it at startup.
	 */
	final void restartDownloads() {
		cancelNotifications();
		delegate.resumeAllDownloads(0);
		delegate.resumeAllDownloads(1);
	}
}
