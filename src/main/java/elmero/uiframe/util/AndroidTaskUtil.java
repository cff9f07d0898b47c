/*
 * Finds the running task that belongs to the calling app. It tries the public ActivityManager
 * query first, then waits 500 ms and makes a reflective call into hidden framework classes, and
 * finally builds a task record for a given activity class. getCurrentTask drives this lookup, uses
 * isMyTask to match by package name and uses getRunningTasks for the reflective retry.
 * getCurrentTask and isMyTask are static synchronized, so they share the class lock.
 */
package elmero.uiframe.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import java.util.List;

import elmero.util.AspLog;
import elmero.util.ReflectHelper;

public class AndroidTaskUtil{
	private static String TAG = "AndroidTaskUtil";
	
    /**
     * Returns the first listed task whose base or top activity is in this package, or else the
     * first task in the list. Each source is asked for up to 100 tasks.
     */
    public static synchronized RunningTaskInfo getCurrentTask(Context context, Class<?> intentClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskList = null;

        try {
            // An exception here is logged and handled like an empty list, so the reflective path
            // is tried next.
            taskList = activityManager.getRunningTasks(100);
        } catch (Exception ex) {
            AspLog.w(TAG, "getRunningTasks fail,reasion=" + ex);
        }

        if (taskList == null || taskList.isEmpty()) {
            AspLog.w(TAG, "RunningTaskInfo list is null or empty, reload!");
            try {
                // Waits half a second before the second attempt. An interrupt only prints its
                // trace, and the retry still runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            taskList = getRunningTasks(100);
        }
        // A failed lookup yields a built record only when a class is supplied. That record has one
        // activity, and its base and top are both that class in this package.
        if (intentClass != null && (taskList == null || taskList.isEmpty())) {
            AspLog.w(TAG, "RunningTaskInfo list is null or empty, create self RunningTaskInfo!");
            RunningTaskInfo info = new RunningTaskInfo();
            info.baseActivity = new ComponentName(context, intentClass);
            info.numActivities = 1;
            info.topActivity = new ComponentName(context, intentClass);
            info.numRunning = 1;
            return info;
        }

        RunningTaskInfo firstInfo = taskList.get(0);
        for (RunningTaskInfo info : taskList) {
            if (isMyTask(context, info)) {
                AspLog.v(TAG, "getCurrentTask: " + info.topActivity);
                return info;
            }
        }
        AspLog.v(TAG, "getCurrentTask2: " + firstInfo.topActivity);
        return firstInfo;
    }

    /**
     * True when the package of either the base or the top activity equals the context's package. A
     * null task or null context gives false.
     */
    public static synchronized boolean isMyTask(Context context, RunningTaskInfo info) {
        if (info == null || context == null) {
            return false;
        }

        boolean ret = false;
        String pkgName = context.getPackageName();
        if (pkgName != null) {
        	ComponentName baseActivityComp = info.baseActivity;
        	ComponentName topActivityComp = info.topActivity;
            if (pkgName.equals(baseActivityComp.getPackageName()) || pkgName.equals(topActivityComp.getPackageName())) {
                ret = true;
            }
        }

        return ret;
    }
	
    /**
     * Gets the activity manager binder from the hidden ServiceManager and wraps it with
     * ActivityManagerNative.asInterface. It then calls getTasks(int, int, IThumbnailReceiver) with
     * flags 0 and no receiver. The result stays null if any step yields null or the receiver class
     * is missing.
     */
    public static List<RunningTaskInfo> getRunningTasks(int maxNum) {
        List<RunningTaskInfo> taskList = null;

        Object serviceManager = ReflectHelper.callStaticMethod("android.os.ServiceManager", "getService", new Class[] { String.class }, new Object[] { "activity" });

        if (serviceManager != null) {
        	Object objActivityManagerProxy = ReflectHelper.callStaticMethod("android.app.ActivityManagerNative", "asInterface", new Class[] { IBinder.class },
                                new Object[] { serviceManager });
            if (objActivityManagerProxy != null) {
                Class<?> clsThumbnailReceiver = null;
                try {
                    // The receiver class is needed only to name the third parameter type when
                    // getTasks is looked up.
                    clsThumbnailReceiver = Class.forName("android.app.IThumbnailReceiver");
                } catch (ClassNotFoundException e) {
                    AspLog.e(TAG, "Class 'android.app.IThumbnailReceiver' not found!");
                    return taskList;
                }

                taskList = (List<RunningTaskInfo>) ReflectHelper.callMethod(objActivityManagerProxy, "getTasks", new Class[] { int.class, int.class, clsThumbnailReceiver },
                        new Object[] { maxNum, 0, null });
            }
        }

        return taskList;
    }
}
