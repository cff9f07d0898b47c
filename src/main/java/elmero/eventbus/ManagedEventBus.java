package elmero.eventbus;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * An EventBus view tied to an activity: what is subscribed through it is unsubscribed when the
 * activity is destroyed.
 */
public class ManagedEventBus implements Application.ActivityLifecycleCallbacks {
    private final Activity mActivity;
    private final List<Object> mObservers = new ArrayList<Object>();
    private boolean mRegistered;

    public ManagedEventBus(Activity activity) {
        mActivity = activity;
    }

    public void subscribeEvent(Object observer, Class<?> eventClass, EventThread thread, ObserverCallback callback) {
        EventBus.subscribeEvent(observer, eventClass, thread, callback);
        synchronized (mObservers) {
            mObservers.add(observer);
            if (!mRegistered && mActivity != null) {
                mActivity.getApplication().registerActivityLifecycleCallbacks(this);
                mRegistered = true;
            }
        }
    }

    /** Removes the subscriptions made through this bus. */
    public void unsubscribeAll() {
        List<Object> observers;
        synchronized (mObservers) {
            observers = new ArrayList<Object>(mObservers);
            mObservers.clear();
            if (mRegistered) {
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
                mRegistered = false;
            }
        }
        for (Object o : observers) {
            EventBus.unsubscribeEvent(o);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            unsubscribeAll();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
