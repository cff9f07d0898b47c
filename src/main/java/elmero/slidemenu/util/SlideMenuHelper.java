/*
 * Wires a SlideMenu into a top-level activity and hosts the menu's content activity in a
 * LocalActivityManager that follows the host's lifecycle. The activity gets a helper from
 * createHelper, which returns null for child activities, and forwards each lifecycle callback
 * through the static dispatch methods, which ignore a null helper. setMenu or createDefaultMenu
 * lazily builds the manager, and until then the lifecycle forwards do nothing. The hosted
 * activities' state is saved and restored under one bundle key.
 */
package elmero.slidemenu.util;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.ViewConfiguration;

import elmero.uiframe.baseactivity.LocalActivityManagerBugFixed;
import cn.zendarel.miguhui.widget.SlideMenu;
import elmero.widget.slidingmenu.SlidingMenu;

public class SlideMenuHelper {  
    /**
     * Set by createDefaultMenu so that the default menu is installed at most once per helper.
     */
    private boolean defaultMenuCreated = false;
	private SlideMenu slideMenu;
    /**
     * Null until the first setMenu call, so every lifecycle forward checks it first.
     */
    private LocalActivityManager activityManager;
    private Activity activity;
    /**
     * Guards attachToActivity so the menu is attached to the activity only once, even when the
     * style is applied again.
     */
    private boolean defaultStyleApplied;

	private SlideMenuHelper(Activity activity) {
        this.activity = activity;
        this.defaultStyleApplied = false;
        slideMenu = new SlideMenu(activity);
        activityManager = null;
	}

	/**
	 * Returns null for an activity embedded in a parent, so callers go through the null-tolerant
	 * static methods afterwards.
	 */
	public static SlideMenuHelper createHelper(Activity activity) {
        if(activity.isChild()){
            return null;
        }else{
            return new SlideMenuHelper(activity);
        }
	}

	public static void dispatchOnCreate(SlideMenuHelper helper, Bundle savedInstanceState) {
		if (helper != null) {
			helper.onCreate(savedInstanceState);
		}
	}

    public static void dispatchOnPostCreate(SlideMenuHelper helper, Bundle savedInstanceState) {
        if(helper != null){
            helper.onPostCreate(savedInstanceState);
        }
    }
    
    public static void dispatchOnSaveInstanceState(SlideMenuHelper helper, Bundle savedInstanceState) {
		if (helper != null) {
			helper.onSaveInstanceState(savedInstanceState);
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

    /**
     * With no helper the listener is called at once, so the caller's follow-up step still runs.
     */
    public static void dispatchOnStartActivity(SlideMenuHelper helper, Activity targetActivity, SlidingMenu.OnClosedListener closedListener) {
        if (helper != null) {
            helper.onStartActivity(targetActivity, closedListener);
        } else if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    public static void setOnClosedListener(SlideMenuHelper helper, SlidingMenu.OnClosedListener closedListener) {
        if (helper == null || helper.slideMenu == null) {
            return;
        }

        helper.slideMenu.setOnClosedListener(closedListener);
    }
	
    public static SlideMenu getSlideMenu(SlideMenuHelper helper) {
    	return helper != null ? helper.slideMenu : null;
    }
    
	public void setMenu(Intent menuIntent) {
        if(activityManager == null){
            // The manager is created with the single-mode flag set and moved straight to created
            // and resumed, so a menu activity started in it is live even if the host has already
            // passed onCreate and onResume.
            activityManager = new LocalActivityManagerBugFixed(activity, true);
            activityManager.dispatchCreate(null);
            activityManager.dispatchResume();
        }
        // Any previously hosted activity is dropped before the new menu intent is set.
        activityManager.removeAllActivities();

		slideMenu.setMenu(menuIntent, activityManager);
	}

	public void setDefaultMenuStyle() {
        if(!defaultStyleApplied){
            defaultStyleApplied = true;
            slideMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        }

        SlidingMenu.CanvasTransformer behindTransformer;
        SlidingMenu.CanvasTransformer aboveTransformer;

        behindTransformer = new SlidingMenu.CanvasTransformer() {
            @Override
            public final void transformCanvas(Canvas canvas, float percentOpen) {
                // The behind scale runs from 0.75 when closed to 1.0 when open, about the canvas
                // centre; at half open it is 0.875.
                float scale = (float) (0.75f + percentOpen * 0.25);
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() /2);
            }
        };
        aboveTransformer = new SlidingMenu.CanvasTransformer() {
            @Override
            public final void transformCanvas(Canvas canvas, float percentOpen) {

                float scale = (float) (0.75f + percentOpen * 0.25);
                // As percentOpen goes from 0 to 1, the width scale goes from 0.75 to 1.0 and the
                // height scale from 0.71 to 1.0, pivoting on the left edge at mid-height; at 0.5
                // this gives 0.875 by 0.855.
                float yScale = (float) (0.71 + percentOpen * 0.29);
                canvas.scale(scale, yScale, 0, canvas.getHeight() / 2);

            }
        };

        slideMenu.setAboveCanvasTransformer(aboveTransformer);
        slideMenu.setBehindCanvasTransformer(behindTransformer);

        slideMenu.setBehindOffset(0.75f);
        slideMenu.setBehindScrollScale(0.0f);
        slideMenu.setShadowDrawable(null);
        slideMenu.setFadeEnabled(false);
        slideMenu.setMode(SlidingMenu.LEFT);
        slideMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // The margin for dragging the content is three paging touch slops, which are already
        // scaled for density; a 16 px slop gives 48 px.
        int pagingTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(activity));
        slideMenu.setTouchmodeMarginThreshold(pagingTouchSlop * 3);
	}

    public void createDefaultMenu(Intent menuIntent) {
    	// Later calls are ignored, but setMenu can still replace the menu.
    	if (slideMenu == null || defaultMenuCreated) {
    		return;
		}
    	
        defaultMenuCreated = true;
        setMenu(menuIntent);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        // Saved states reach the manager only if setMenu created it before this call.
        if (activityManager != null) {
        	Bundle states = null;
        	if (savedInstanceState != null) {
        		states = savedInstanceState.getBundle("android:slidemenustates");
        	}
        	activityManager.dispatchCreate(states);
		}
    }
    
    protected void onPostCreate(Bundle savedInstanceState) {
    }

    protected void onResume() {
        if (activityManager != null) {
            activityManager.dispatchResume();
        }
	}

    protected void onPause() {
        if (activityManager != null) {
            // Tells the hosted activities whether the host is finishing, so they pause or finish
            // to match.
            activityManager.dispatchPause(activity.isFinishing());
        }
	}

    protected void onStop() {
        if (activityManager != null) {
            activityManager.dispatchStop();
        }
	}

    protected void onDestory() {
        if (activityManager != null) {
            activityManager.dispatchDestroy(activity.isFinishing());
        }
	}

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void onSaveInstanceState(Bundle outState) {
    	if (activityManager != null) {
    		Bundle states = activityManager.saveInstanceState();
            // The key must match the one read in onCreate, and nothing is stored when the manager
            // returns no state.
            if (states != null)
                outState.putBundle("android:slidemenustates", states);
    	}
    }

    protected void onStartActivity(Activity targetActivity, SlidingMenu.OnClosedListener closedListener) {
        // An open menu is closed with animation, and the listener is installed on the menu first
        // so it can run once the menu has closed; otherwise the listener runs immediately.
        if (slideMenu != null && slideMenu.isMenuShowing()) {
            if (closedListener != null) {
                slideMenu.setOnClosedListener(closedListener);
            }

            slideMenu.toggle(true);
        } else if (closedListener != null) {
            closedListener.onClosed();
        }
    }

}
