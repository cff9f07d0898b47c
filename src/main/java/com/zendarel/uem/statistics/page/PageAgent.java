/*
 * Static entry points that forward activity and fragment lifecycle calls to the shared
 * PageTracker, ignoring any null activity or fragment.
 */
package com.zendarel.uem.statistics.page;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

/**
 * 统计页面流程的统计点api
 * 
 * @ClassName: PageAgent
 * @Description: PageAgent
 */
public final class PageAgent {

    /**
     * 
     * onResume
     * @param activity void    
     * 页面管理
     */
    public static final void onResume(Activity activity) {
        PageAgent.onResume(activity, null);
    }

    /**
     * 
     * onResume
     * @param activity
     * @param name void    
     * 页面管理
     */
    public static final void onResume(Activity activity, String name) {
        if (null != activity)
            PageTracker.getInstance(activity.getApplicationContext()).onActivityResume(activity, name);
    }

    /**
     * 
     * onPause
     * @param activity void    
     * 页面管理
     */
    public static final void onPause(Activity activity) {
        if (null != activity) {
            // Pause is recorded here only below API 14; on API 14 and later this call does
            // nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                PageTracker.getInstance(activity.getApplicationContext()).onActivityPause(activity);
        }
    }

    // Fragment相关
    public static final void fragmentStart(Fragment fragment, String name) {
        // Uses the fragment's own context, which is null while the fragment is not attached, so
        // the tracker then keeps the context it already had.
        if (null != fragment)
            PageTracker.getInstance(fragment.getContext()).onFragmentStart(fragment, name);
    }

    public static final void fragmentEnd(Fragment fragment) {
        if (null != fragment)
            PageTracker.getInstance(fragment.getContext()).onFragmentEnd(fragment);
    }
}
