/*
 * Attaches a sliding side menu to a top-level Activity and hosts an embedded activity inside it as
 * the menu, run by a LocalActivityManager. The host creates the helper with createHelper, then
 * calls the static dispatch methods from its own lifecycle callbacks. Each dispatch method accepts
 * a null helper, so child activities can make the same calls with no effect. setMenu creates the
 * manager on first use, and the lifecycle forwarders act only once it exists. The manager's saved
 * state is nested in the host bundle under one key.
 */
package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.ViewConfiguration;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.slidemenu.datafactory.SlideMenuDataFactory;
import cn.zendarel.miguhui.widget.SlideMenu;
import elmero.widget.slidingmenu.SlidingMenu;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.LocalActivityManagerBugFixed;

public class SlideMenuHelper {
    private LocalActivityManager mLocalActivityManager;
    private Activity mActivity;
    private SlideMenu mSlideMenu;
    /**
     * Makes createDefaultMenu build and install the default menu intent at most once per helper.
     */
    private boolean mSliderMenuHasCreated = false;
    /**
     * Stops repeated setDefaultMenuStyle calls from attaching the menu to the activity a second
     * time.
     */
    private boolean mAttachedToActivity;
    /**
     * The manager's saved state is nested under this key in the host bundle. onSaveInstanceState
     * writes it and onCreate reads it back.
     */
    private static final String STATES_KEY = "android:slidemenustates";

    private SlideMenuHelper(Activity activity) {
        mActivity = activity;
        mAttachedToActivity = false;
        mSlideMenu = new SlideMenu(activity);
        // Stays null until setMenu runs, which is why every lifecycle forwarder checks it first.
        mLocalActivityManager = null;
    }

    public static SlideMenuHelper createHelper(Activity activity) {
        // Activities embedded in a parent get null, so only top-level activities get a menu.
        return activity.isChild() ? null : new SlideMenuHelper(activity);
    }

    public static void dispatchOnCreate(SlideMenuHelper helper, Bundle savedInstanceState) {
        if (helper != null) {
            helper.onCreate(savedInstanceState);
        }
    }

    public static void dispatchOnPostCreate(SlideMenuHelper helper, Bundle savedInstanceState) {
        if (helper != null) {
            helper.onPostCreate(savedInstanceState);
        }
    }

    public static void dispatchOnSaveInstanceState(SlideMenuHelper helper, Bundle outState) {
        if (helper != null) {
            helper.onSaveInstanceState(outState);
        }
    }

    public static void dispatchOnRestoreInstanceState(SlideMenuHelper helper, Bundle savedInstanceState) {
        if (helper != null) {
            helper.onRestoreInstanceState(savedInstanceState);
        }
    }

    public static void dispatchOnResume(SlideMenuHelper helper) {
        if (helper != null) {
            helper.onResume();
        }
    }

    public static void dispatchOnPause(SlideMenuHelper helper) {
        if (helper != null) {
            helper.onPause();
        }
    }

    public static void dispatchOnStop(SlideMenuHelper helper) {
        if (helper != null) {
            helper.onStop();
        }
    }

    public static void dispatchOnDestroy(SlideMenuHelper helper) {
        if (helper != null) {
            helper.onDestory();
        }
    }

    public static void dispatchOnStartActivity(SlideMenuHelper helper, Activity activity, SlidingMenu.OnClosedListener listener) {
        if (helper != null) {
            helper.onStartActivity(activity, listener);
        } else {
            if (listener != null) {
                listener.onClosed();
            }
        }
    }

    public static void setOnClosedListener(final SlideMenuHelper helper, final SlidingMenu.OnClosedListener listener) {
        if ((helper != null) && (helper.mSlideMenu != null)) {
            helper.mSlideMenu.setOnClosedListener(listener);
        }
    }

    public static SlideMenu getSlideMenu(SlideMenuHelper helper) {
        return (helper != null) ? helper.mSlideMenu : null;
    }

    /**
     * 将activity作为菜单
     *
     * @param intent
     */
    public void setMenu(Intent intent) {
        // On first use the manager is created with its single-activity flag set and is moved
        // straight to created and resumed. The menu activity therefore starts resumed without
        // waiting for the host's next onResume.
        if (mLocalActivityManager == null) {
            mLocalActivityManager = new LocalActivityManagerBugFixed(mActivity, true);
            mLocalActivityManager.dispatchCreate(null);
            mLocalActivityManager.dispatchResume();
        }
        // Clears activities from any earlier call so that only the new menu activity stays alive
        // in the manager.
        mLocalActivityManager.removeAllActivities();
        mSlideMenu.setMenu(intent, mLocalActivityManager);
    }

    /**
     * 设置默认样式
     */
    public void setDefaultMenuStyle() {
        if (!mAttachedToActivity) {
            mAttachedToActivity = true;
            mSlideMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);
        }
        //缩放效果
        SlidingMenu.CanvasTransformer behindTransformer = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The scale runs from 0.75 when percentOpen is 0 to 1.0 when it is 1, about the
                // canvas centre. For example, 0.5 gives 0.875.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
        };

        SlidingMenu.CanvasTransformer aboveTransformer = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The width goes from 0.75 to 1.0 and the height from 0.71 to 1.0 as percentOpen
                // goes from 0 to 1. The pivot sits on the left edge at mid-height, so the content
                // keeps that edge fixed.
                canvas.scale((float) (percentOpen * 0.25 + 0.75), (float) (percentOpen * 0.29 + 0.71), 0.0f, canvas.getHeight() / 2);
            }
        };

        //设置上内容页的缩放效果
        mSlideMenu.setAboveCanvasTransformer(aboveTransformer);
        //设置菜单页的缩放效果
        mSlideMenu.setBehindCanvasTransformer(behindTransformer);
        //设置菜单宽度
        mSlideMenu.setBehindOffset(0.75f);
        //设置滑动时拖拽效果
        mSlideMenu.setBehindScrollScale(0.0f);
        mSlideMenu.setBehindBackgroundRes(R.drawable.slide_bg);
        mSlideMenu.setShadowDrawable(null);
        mSlideMenu.setFadeEnabled(false);
        mSlideMenu.setMode(SlidingMenu.LEFT);
        mSlideMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // The edge zone for touches is three times the paging touch slop, so a slop of 16 px gives
        // a 48 px margin.
        int pagingMargin = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(mActivity));
        mSlideMenu.setTouchmodeMarginThreshold(pagingMargin * 3);
    }

    public void createDefaultMenu() {
        // Builds a ListBrowserActivity intent from the data factory and item creator class names,
        // turns on hardware acceleration, and installs it through setMenu.
        if (mSlideMenu != null && !mSliderMenuHasCreated) {
            mSliderMenuHasCreated = true;
            Intent intent = ListBrowserActivity.getLaunchMeIntentExt(mActivity, null, null,
                    SlideMenuDataFactory.class.getName(), SlideMenuDataFactory.MyListItemCreator.class.getName());
            IntentUtil.setHardwareAccelerate(intent, true);
            setMenu(intent);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mLocalActivityManager != null) {
            // Reads the nested bundle saved under STATES_KEY, or null when there is no saved
            // state.
            Bundle states = savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null;
            mLocalActivityManager.dispatchCreate(states);
        }
    }

    protected void onResume() {
        if (mLocalActivityManager != null) {
            mLocalActivityManager.dispatchResume();
        }
    }

    protected void onPause() {
        if (mLocalActivityManager != null) {
            // Passes whether the host is finishing, so the manager can treat its embedded
            // activities the same way.
            mLocalActivityManager.dispatchPause(mActivity.isFinishing());
        }
    }

    protected void onStop() {
        if (mLocalActivityManager != null) {
            mLocalActivityManager.dispatchStop();
        }
    }

    protected void onDestory() {
        if (mLocalActivityManager != null) {
            mLocalActivityManager.dispatchDestroy(mActivity.isFinishing());
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mLocalActivityManager != null) {
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        if (mLocalActivityManager != null) {
            Bundle state = mLocalActivityManager.saveInstanceState();
            // Only non-null state is stored, so the later lookup in onCreate returns null when
            // nothing was saved.
            if (state != null) {
                outState.putBundle(STATES_KEY, state);
            }
        }
    }

    protected void onStartActivity(final Activity activity, final SlidingMenu.OnClosedListener listener) {
        // If the menu is open, the listener is registered and then the menu is toggled shut with
        // animation, so the listener fires after the close. Otherwise the listener runs
        // immediately.
        if ((mSlideMenu != null) && (mSlideMenu.isMenuShowing())) {
            if (listener != null) {
                mSlideMenu.setOnClosedListener(listener);
            }
            mSlideMenu.toggle(true);
        } else {
            if (listener != null) {
                listener.onClosed();
            }
        }
    }

    /**
     * Empty hook, reached only through dispatchOnPostCreate.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
    }
}
