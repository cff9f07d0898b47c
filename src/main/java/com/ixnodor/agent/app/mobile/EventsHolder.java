package com.ixnodor.agent.app.mobile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.mobile.events.DeviceUuidFactory;
import com.ixnodor.agent.app.mobile.events.MBasic;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * What the agent knows of the app and the device: the application context (act, set at start),
 * the device id, free memory and storage, and the head of every submission (collectInfo).
 */
public class EventsHolder {
    public static Context act;
    public static String deviceId;

    public static MBasic collectInfo() {
        MBasic b = new MBasic();
        b.app_key = ConfManager.mappInfo.appKey;
        b.app_version = versionName();
        b.package_name = act == null ? null : act.getPackageName();
        b.device_id = getDeviceId();
        b.os_version = Build.VERSION.RELEASE;
        b.model = Build.MODEL;
        b.manufacturer = Build.MANUFACTURER;
        b.timestamp = IxnodorTimer.getIxnodorTimeMilli();
        return b;
    }

    /** The device id, made on first use when the app context is known; null before that. */
    public static synchronized String getDeviceId() {
        if (deviceId == null && act != null) {
            deviceId = new DeviceUuidFactory(act).getDeviceUuid().toString();
        }
        return deviceId;
    }

    public static String versionName() {
        if (act == null) {
            return null;
        }
        try {
            PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static long getAvailableInternalMemorySize() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
    }

    public static long getAvailableMemSize() {
        if (act == null) {
            return Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()
                    + Runtime.getRuntime().freeMemory();
        }
        ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static synchronized void destory() {
        act = null;
    }
}
