/*
 * Tracks whether the app is in the foreground by counting started activities, and clears the music
 * float window when the last one stops. registerMe attaches an instance to the application's
 * lifecycle callbacks and also registers a receiver for the close-system-dialogs broadcast.
 * unregisterMe must get the same instance to undo both. The background flag is static, so every
 * instance and every caller of isBackGround sees the same value. A stop that brings the count to
 * zero sets the flag, and the next start clears it.
 */
package cn.zendarel.miguhui.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

import elmero.music.core.PlayLogic;

public class ActivityLifecycleStatistic implements Application.ActivityLifecycleCallbacks {

    /**
     * Static and atomic, so it is shared across instances and readable from the broadcast receiver
     * and any thread.
     */
    private static AtomicBoolean mIsBackground = new AtomicBoolean(false);

    Application mContext;
    BroadcastReceiver mCloseSystemDlgReceiver;



    /**
     * Activities started and not yet stopped; clamped so it never stays below zero.
     */
    int mActivityLiveCount;

    public ActivityLifecycleStatistic(Application c){
        mContext = c;
        mCloseSystemDlgReceiver = new CloseSystemDialogReceiver();
        mIsBackground.set(false);

    }

    /**
     * Takes Object and silently does nothing if it is not an instance of this class, or below API
     * 14 where lifecycle callbacks are missing.
     */
    public static void registerMe(Object o){


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if(o instanceof  ActivityLifecycleStatistic){
                ActivityLifecycleStatistic ac = (ActivityLifecycleStatistic)o;
                ac.mContext.registerActivityLifecycleCallbacks(ac);
                IntentFilter it = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                ac.mContext.registerReceiver(ac.mCloseSystemDlgReceiver,it);
            }

        }
    }

    public static void unregisterMe(Object o){


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if(o instanceof  ActivityLifecycleStatistic){
                ActivityLifecycleStatistic ac = (ActivityLifecycleStatistic)o;
                // Reverses both registrations; unregisterReceiver throws if the receiver was never
                // registered.
                ac.mContext.unregisterReceiver(ac.mCloseSystemDlgReceiver);
                ac.mContext.unregisterActivityLifecycleCallbacks(ac);
            }

        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivityLiveCount++;
        if(mIsBackground.get()){
            mIsBackground.set(false);
            setMusicFloatWindowState(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: with two activities started, one stop leaves 1 and nothing happens; the second
        // leaves 0 and marks background. The clamp covers stops without a matching start, such as
        // an activity started before registerMe ran.
        if(--mActivityLiveCount <= 0){
            mActivityLiveCount = 0;
            mIsBackground.set(true);
            setMusicFloatWindowState(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static boolean isBackGround(){
        return mIsBackground.get();
    }

    private void setMusicFloatWindowState(final Context context) {

        // Rechecks the shared flag, so the window is cleared only while the app counts as
        // background.
        if(ActivityLifecycleStatistic.isBackGround()){
            PlayLogic.getInstance(context).clearFloatWindonView();
        }
    }




    class CloseSystemDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent yields a null action, and calling equals on the constant keeps that
            // from throwing.
            String action = intent == null ? null : intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) ) {
                // Marks background without touching the count or the float window.
                mIsBackground.set(true);
            }
        }
    }
}
