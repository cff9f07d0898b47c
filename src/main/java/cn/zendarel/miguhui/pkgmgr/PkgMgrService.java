/*
 * Background service that tracks which packages are installed and reports their status to
 * registered listeners. At creation it queues a worker that loads every installed PackageInfo into
 * mPackageInfoList, and it registers PackageChangeReceiver for package added and removed
 * broadcasts. The receiver turns each broadcast into a MSG_ADD_APP or MSG_DELETE_APP message on
 * MyHandler. The handler does the work on a worker thread, updates the maps and the
 * PkgMgrDbParams.PKGINFO_URI table, then calls onNotifyPkgStatusUpdateListeners. getAppStatus
 * derives a status string from the cached map. Notifications are posted to the main looper and
 * sent to every registered IPkgStatusUpdateListener.
 */
package cn.zendarel.miguhui.pkgmgr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.zendarel.miguhui.pkgmgr.db.PkgMgrDbParams;
import cn.zendarel.miguhui.util.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import elmero.util.ApkSignature;
import elmero.util.AspLog;
import elmero.util.ThreadUtil;

public class PkgMgrService extends Service {

    static final boolean isPkgInfoUsed = false;

    private final static String TAG = "PkgMgrService";

    /**
     * Sent by PackageChangeReceiver, or re-sent by MyHandler for a replaced package; msg.obj holds
     * the package name.
     */
    private final static int MSG_ADD_APP = 1;

    /**
     * msg.arg1 carries the replacing flag, 1 for a removal that is part of an update and 0
     * otherwise.
     */
    private final static int MSG_DELETE_APP = 2;

    /**
     * Built in init with this service and handed to every client in onBind.
     */
    private PkgMgrDelegate mPkgMgrDelegate;// IPC通道(Binder机制）

    /**
     * Bound to the main looper, so broadcast messages and listener notifications are first handled
     * on the main thread.
     */
    private Handler mHandler = null;

    private BroadcastReceiver mReceiver = null;

    /**
     * Shared by the registration methods and the notifier. Each access synchronizes on this object
     * so that beginBroadcast and finishBroadcast calls never overlap.
     */
    private RemoteCallbackList<IPkgStatusUpdateListener> mCallbacks;

    // 取本机安装的应用列表耗时操作标志
    private AtomicBoolean isGetPackageInfoListDone = new AtomicBoolean(false);
    /**
     * Keyed by package name. Worker threads write it during preload and on add or remove while
     * getAppStatus reads it, which is why it is a concurrent map.
     */
    Map<String, PackageInfo> mPackageInfoList = new ConcurrentHashMap<String, PackageInfo>();

    // 取本机安装的应用列表耗时操作标志
    private AtomicBoolean isGetPkgInfoListDone = new AtomicBoolean(false);

    // 用于显示本机安装过应用信息
    Map<String, PkgInfo> mPkgInfoList = new ConcurrentHashMap<String, PkgInfo>();

    @Override
    public IBinder onBind(Intent intent) {
        AspLog.d(TAG, "onBind");
        return mPkgMgrDelegate;
    }

    @Override
    public void onCreate() {
        AspLog.d(TAG, "onCreate");
        super.onCreate();
        // init runs after super.onCreate, so onBind can return the delegate built there.
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AspLog.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        AspLog.d(TAG, "onDestroy");
        // deInit releases the listeners and the receiver before the base class tears the service
        // down.
        deInit();
        super.onDestroy();
    }

    private void init() {
        // The callback list and the handler are created before any receiver is registered, because
        // onReceive posts to mHandler and a broadcast could arrive as soon as registration
        // completes.
        mCallbacks = new RemoteCallbackList<IPkgStatusUpdateListener>();
        mHandler = new MyHandler(this, getMainLooper());
        mPkgMgrDelegate = new PkgMgrDelegate(this);

        mReceiver = new PackageChangeReceiver();
        IntentFilter removeFilter = new IntentFilter(
                Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        removeFilter.addDataScheme("package");
        registerReceiver(mReceiver, removeFilter);

        IntentFilter installFilter = new IntentFilter(
                Intent.ACTION_PACKAGE_ADDED);
        installFilter.addDataScheme("package");
        // The same receiver is registered under both filters; onReceive tells the two actions
        // apart.
        registerReceiver(mReceiver, installFilter);

        // 预加载安装过的应用列表
        preLoadPackageInfoList();

    }

    // 预加载PackageInfoList
    private void preLoadPackageInfoList() {
        // The load runs on a worker. The done flag is cleared first, so getAppStatus answers "未知"
        // until the map is refilled.
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                long begin_time = System.currentTimeMillis();

                isGetPackageInfoListDone.set(false);
                mPackageInfoList.clear();

                PackageManager pm = PkgMgrService.this.getPackageManager();
                List<PackageInfo> inslist = null;
                // Any failure leaves inslist null. The map then stays empty but the flag is still
                // set to true, so every query afterwards answers "下载".
                try {
                    inslist = Utils
                            .getInstalledPackages(getApplicationContext());
                } catch (Exception e) {
                }
                if (inslist != null) {
                    for (PackageInfo pkginfo : inslist) {
                        mPackageInfoList.put(pkginfo.packageName, pkginfo);
                    }
                }
                isGetPackageInfoListDone.set(true);

                long end_time = System.currentTimeMillis();
                AspLog.d(TAG, "preLoadPackageInfoList cost time:"
                        + (end_time - begin_time));
            }
        });
    }

    // 预加载PkgInfoList
    private void preLoadPkgInfoList() {
        // Rebuilds the PkgInfo cache and its database table together. The table is emptied first,
        // then each installed package is converted, put into mPkgInfoList and inserted as one row.
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                long begin_time = System.currentTimeMillis();

                isGetPkgInfoListDone.set(false);

                ContentResolver cr = getContentResolver();
                // 先清空数据库
                cr.delete(
                        PkgMgrDbParams.PKGINFO_URI,
                        null,
                        null);

                mPkgInfoList.clear();

                PackageManager pm = PkgMgrService.this.getPackageManager();

                List<PackageInfo> inslist = null;

                try {
                    inslist = Utils
                            .getInstalledPackages(getApplicationContext());
                } catch (Exception e) {
                }
                if (inslist != null) {
                    for (PackageInfo pkginfo : inslist) {
                        PkgInfo pkg = convertPackageInfo2PkgInfo(pkginfo);
                        mPkgInfoList.put(pkg.packageName, pkg);

                        insertPkgInfo2DB(pkg);
                    }
                }

                isGetPkgInfoListDone.set(true);

                long end_time = System.currentTimeMillis();
                AspLog.d(TAG, "preLoadPkgInfoList cost time:"
                        + (end_time - begin_time));
            }
        });

    }

    private boolean isGetPackageInfoListDone() {
        return isGetPackageInfoListDone.get();
    }

    private boolean isGetPkgInfoListDone() {
        return isGetPkgInfoListDone.get();
    }

    /**
     * Copies the fields of a PackageInfo into a PkgInfo. Any exception stops the copying, and the
     * partly filled object is still returned.
     */
    private PkgInfo convertPackageInfo2PkgInfo(PackageInfo pkginfo) {
        PkgInfo pkg = new PkgInfo();

        PackageManager pm = PkgMgrService.this.getPackageManager();
        try {
            pkg.packageName = pkginfo.packageName;
            pkg.appName = pm.getApplicationLabel(pkginfo.applicationInfo)
                    .toString();
            pkg.versionCode = pkginfo.versionCode;
            pkg.versionName = pkginfo.versionName;
            // Starts at 0, so the size stays 0 when there is no source path or reading the file
            // length fails.
            pkg.appSize = 0;
            pkg.firstInstallTime = pkginfo.firstInstallTime;
            pkg.lastUpdateTime = pkginfo.lastUpdateTime;
            pkg.filePath = (pkginfo.applicationInfo != null) ? pkginfo.applicationInfo.sourceDir
                    : null;
            if (pkg.filePath != null) {
                try {
                    File file = new File(pkg.filePath);
                    pkg.appSize = file.length();
                } catch (Exception e) {
                }
            }

            // A package counts as a system app only when applicationInfo exists and has the
            // FLAG_SYSTEM bit set.
            if (pkginfo.applicationInfo != null
                    && ((pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                pkg.isSysApp = true;
            } else {
                pkg.isSysApp = false;
            }
            // Both digests are computed from the APK at sourceDir, and only when that path is
            // known.
            if (pkg.filePath != null) {
                pkg.signatureMD5 = ApkSignature.getMD5(pkg.filePath);
                pkg.fileMD5 = ApkSignature.md5Hex(pkg.filePath);
            }

        } catch (Exception e) {
        }

        return pkg;
    }

    private Map<String, PackageInfo> getPackageInfoList() {
        return mPackageInfoList;
    }

    private Map<String, PkgInfo> getPkgList() {
        return mPkgInfoList;
    }

    private void deInit() {
        // kill drops every registered listener. unregisterReceiver removes the receiver from both
        // filters it was registered with.
        mCallbacks.kill();
        unregisterReceiver(mReceiver);
    }

    /**
     * 获取应用在本机的状态: 打开,更新,下载
     */
    public String getAppStatus(String packageName, int versionCode, String versionName) {
        // Status comes from comparing the requested versionCode with the installed one. For
        // example, if version 10 is installed, asking for 10 gives "打开" and asking for 12 gives
        // "更新". A package missing from the map gives "下载", and a null name or an unfinished
        // preload gives "未知".
        if (!isGetPackageInfoListDone()) {
            return "未知";
        }

        Map<String, PackageInfo> list = getPackageInfoList();

        if ((list == null) || (packageName == null)) {
            return "未知";
        }

        PackageInfo pkgInfo = list.get(packageName);

        if (pkgInfo != null) {
            if (versionCode <= pkgInfo.versionCode) {
                return "打开";
            } else {
                return "更新";
            }
        } else {
            return "下载";
        }
    }

    /**
     * The column names match the PkgInfo field names. A failed insert is swallowed, so a row can
     * be missing while the in-memory entry exists.
     */
    private void insertPkgInfo2DB(PkgInfo info) {
        AspLog.d(TAG, "insertLocalAppInfoTable packageName=" + info.packageName);
        ContentResolver cr = getContentResolver();
        try {
            ContentValues cv = new ContentValues();
            cv.put("packageName", info.packageName);
            cv.put("appName", info.appName);
            cv.put("versionCode", info.versionCode);
            cv.put("versionName", info.versionName);
            cv.put("appSize", info.appSize);
            cv.put("firstInstallTime", info.firstInstallTime);
            cv.put("lastUpdateTime", info.lastUpdateTime);
            cv.put("filePath", info.filePath);
            cv.put("isSysApp", info.isSysApp);
            cv.put("signatureMD5", info.signatureMD5);
            cv.put("fileMD5", info.fileMD5);

            cr.insert(PkgMgrDbParams.PKGINFO_URI, cv);
        } catch (Exception e) {
        }
    }

    /**
     * Package-private so MyHandler can call it. It deletes every row whose packageName matches.
     */
    final void deletePkgInfofromDB(String packageName) {
        ContentResolver cr = getContentResolver();

        String where = "packageName=?";
        String[] selectionArgs = {
                packageName
        };
        cr.delete(PkgMgrDbParams.PKGINFO_URI, where, selectionArgs);

    }

    /**
     * Adds the listener only when the same object is not already among the broadcast items. The
     * begin and finish calls are paired inside the lock.
     */
    public void registerAppStatusUpdateListener(
            IPkgStatusUpdateListener callback) {
        synchronized (mCallbacks) {
            if (callback != null) {
                boolean exist = false;
                final int N = mCallbacks.beginBroadcast();
                for (int k = 0; k < N; k++) {
                    if (mCallbacks.getBroadcastItem(k) == callback) {
                        exist = true;
                        break;
                    }
                }
                mCallbacks.finishBroadcast();
                if (!exist) {
                    mCallbacks.register(callback);
                }
            }
        }
    }

    public void unregisterAppStatusUpdateListener(
            IPkgStatusUpdateListener callback) {
        synchronized (mCallbacks) {
            if (callback != null) {
                mCallbacks.unregister(callback);
            }
        }
    }

    /**
     * Builds a second list holding the same listeners, so that notifications are not sent while
     * the shared list is locked. The caller must pair its own beginBroadcast and finishBroadcast
     * on the copy.
     */
    private RemoteCallbackList<IPkgStatusUpdateListener> getPkgStatusUpdateListenersCallbacksCopy() {
        RemoteCallbackList<IPkgStatusUpdateListener> copyCallbacks = new RemoteCallbackList<IPkgStatusUpdateListener>();

        synchronized (mCallbacks) {
            final int N = mCallbacks.beginBroadcast();

            for (int k = 0; k < N; k++) {
                copyCallbacks.register(mCallbacks.getBroadcastItem(k));
            }
            mCallbacks.finishBroadcast();
            return copyCallbacks;
        }
    }

    /**
     * The notification is posted to mHandler, so listener calls run on the main thread in posting
     * order. A RemoteException from one listener is ignored and the loop goes on to the next.
     */
    public void onNotifyPkgStatusUpdateListeners(
            final String key, final String status) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Get a copy of the mCallbacks to notify
                    RemoteCallbackList<IPkgStatusUpdateListener> copyCallbacks = getPkgStatusUpdateListenersCallbacksCopy();
                    final int N = copyCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            copyCallbacks.getBroadcastItem(i).onPkgStatusUpdate(
                                    key, status);
                        } catch (RemoteException e) {
                        }
                    }
                    copyCallbacks.finishBroadcast();
                } catch (Exception e) {
                }
            }
        };

        mHandler.post(runnable);
    }

    // Service Main Thread Handler
    static final class MyHandler extends Handler {

        /**
         * A strong reference to the service, used to reach its maps, database helpers and
         * notifier.
         */
        PkgMgrService mPkgMgrService;

        MyHandler(PkgMgrService s, Looper looper) {
            super(looper);
            mPkgMgrService = s;
        }

        @Override
        public void handleMessage(Message msg) {
            // For both message codes, obj is the package name taken from the broadcast.
            final String packageName = (String) msg.obj;
            switch (msg.what) {
                case MSG_ADD_APP:
                    // Looks up the newly installed package on a worker, stores it in the map,
                    // removes its stale database row and notifies listeners. Because the lookup
                    // returns the installed versionCode, getAppStatus normally reports "打开" here,
                    // or "未知" if the preload has not finished.
                    ThreadUtil.queueWork(new Runnable() {

                        @Override
                        public void run() {
                            PackageManager pm = mPkgMgrService.getPackageManager();
                            try {
                                PackageInfo pkginfo = pm.getPackageInfo(packageName, 0);
                                if (pkginfo != null) {
                                    AspLog.i(TAG,
                                            "MSG_ADD_APP pkgname=" + packageName
                                                    + " versionCode=" + pkginfo.versionCode
                                                    + " versionName=" + pkginfo.versionName);

                                    mPkgMgrService.mPackageInfoList.put(pkginfo.packageName, pkginfo);
                                    mPkgMgrService.deletePkgInfofromDB(packageName);

                                    // The status is computed on the worker, but listener delivery
                                    // goes back through mHandler.
                                    mPkgMgrService.onNotifyPkgStatusUpdateListeners(
                                            pkginfo.packageName,
                                            mPkgMgrService.getAppStatus(pkginfo.packageName,
                                                    pkginfo.versionCode, pkginfo.versionName));

                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // Package not found
                            }
                        }
                    });

                    break;
                case MSG_DELETE_APP:
                    // A value of 0 means a real uninstall, which removes the package from both
                    // maps and the database and tells listeners "下载". Any other value reposts the
                    // package as MSG_ADD_APP, so its entry is re-read from the newly installed
                    // version.
                    int replace = msg.arg1;
                    if (replace == 0) {
                        ThreadUtil.queueWork(new Runnable() {
                            @Override
                            public void run() {
                                mPkgMgrService.mPackageInfoList.remove(packageName);
                                mPkgMgrService.mPkgInfoList.remove(packageName);
                                AspLog.i(TAG,
                                        "MSG_DELETE_APP pkgname=" + packageName + ",replace=" + msg.arg1);

                                mPkgMgrService.deletePkgInfofromDB(packageName);

                                mPkgMgrService.onNotifyPkgStatusUpdateListeners(
                                        packageName, "下载");

                            }
                        });
                    } else {
                        // This goes back onto the same handler, so the add work runs after the
                        // current message finishes.
                        Message newmsg = mPkgMgrService.mHandler.obtainMessage(
                                MSG_ADD_APP, packageName);
                        newmsg.sendToTarget();
                    }

                    break;
                default:
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Inner class so it can reach mHandler. It converts system package broadcasts into handler
     * messages.
     */
    class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Strips the scheme prefix, turning "package:com.example" into "com.example".
            final String packageName = intent.getDataString()
                    .replaceFirst("package:", "");

            AspLog.d(TAG, "PackageChangeReceiver::onReceive :" + action);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Message msg = mHandler.obtainMessage(MSG_ADD_APP, packageName);
                msg.sendToTarget();
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // EXTRA_REPLACING is true when the removal is part of an update. Its 1 or 0
                // encoding in arg1 is what MyHandler checks.
                final boolean isreplace = intent.getBooleanExtra(
                        Intent.EXTRA_REPLACING, false);
                Message msg = mHandler.obtainMessage(MSG_DELETE_APP, packageName);
                msg.arg1 = (isreplace ? 1 : 0);
                msg.sendToTarget();
            }
        }
    };
}
