package com.zendarel.voiceads.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Where the app stands for the ad SDK: its current activity and whether it is in front (followed
 * through the activity lifecycle from init on), whether the screen is locked, whether a view is on
 * screen.
 */
public class ActivityProvider {
    private static boolean registered;
    private static boolean tracked;
    private static int started;
    private static final Set<Activity> startedActivities =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private static WeakReference<Activity> current = new WeakReference<Activity>(null);

    public static synchronized void init(Context context) {
        if (context instanceof Activity && current.get() == null) {
            current = new WeakReference<Activity>((Activity) context);
        }
        if (registered) {
            return;
        }
        Context app = context.getApplicationContext();
        if (!(app instanceof Application)) {
            return;
        }
        registered = true;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                current = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (ActivityProvider.class) {
                    tracked = true;
                    startedActivities.add(activity);
                    started++;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (ActivityProvider.class) {
                    tracked = true;
                    if (startedActivities.remove(activity)) {
                        started = Math.max(0, started - 1);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (current.get() == activity) {
                    current = new WeakReference<Activity>(null);
                }
            }
        });
    }

    public static Activity getCurrentActivity() {
        return current.get();
    }

    public static synchronized boolean isAppBackground(Context context) {
        if (tracked) {
            return started == 0;
        }
        // no activity event seen since init: ask the system about this process
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                if (p.processName.equals(context.getPackageName())) {
                    return p.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
        }
        return false;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (km != null && km.isKeyguardLocked()) || (pm != null && !pm.isInteractive());
    }

    public static boolean isInScreen(Context context, View view) {
        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r)) {
            return false;
        }
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        return Rect.intersects(r, new Rect(0, 0, w, h));
    }
}
