package elmero.eventbus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import elmero.util.AspLog;

/**
 * The app's event bus. An observer subscribes to a class of events with a callback; each posted
 * event goes to every subscription whose class the event is an instance of, on the subscription's
 * thread. Subscriptions last until unsubscribeEvent(observer) (or, through a ManagedEventBus, until
 * its activity is destroyed).
 */
public final class EventBus {
    private static final String TAG = "EventBus";
    private static final List<Subscription> sSubscriptions = new ArrayList<Subscription>();
    private static Handler sMainHandler;

    private EventBus() {
    }

    static final class Subscription {
        final Object observer;
        final Class<?> eventClass;
        final EventThread thread;
        final ObserverCallback callback;
        volatile boolean active = true;

        Subscription(Object observer, Class<?> eventClass, EventThread thread, ObserverCallback callback) {
            this.observer = observer;
            this.eventClass = eventClass;
            this.thread = thread;
            this.callback = callback;
        }
    }

    public static void subscribeEvent(Object observer, Class<?> eventClass, EventThread thread,
            ObserverCallback callback) {
        if (observer == null || eventClass == null || callback == null) {
            throw new IllegalArgumentException("observer, event class and callback are needed");
        }
        synchronized (sSubscriptions) {
            sSubscriptions.add(new Subscription(observer, eventClass, thread, callback));
        }
    }

    /** Removes every subscription of the observer. */
    public static void unsubscribeEvent(Object observer) {
        synchronized (sSubscriptions) {
            for (Iterator<Subscription> it = sSubscriptions.iterator(); it.hasNext();) {
                Subscription s = it.next();
                if (s.observer == observer) {
                    s.active = false;
                    it.remove();
                }
            }
        }
    }

    /** Delivers the event to the subscriptions of its class (and of its superclasses and interfaces). */
    public static void postEvent(Object event) {
        if (event == null) {
            return;
        }
        List<Subscription> targets = new ArrayList<Subscription>();
        synchronized (sSubscriptions) {
            for (Subscription s : sSubscriptions) {
                if (s.eventClass.isInstance(event)) {
                    targets.add(s);
                }
            }
        }
        for (Subscription s : targets) {
            deliver(s, event);
        }
    }

    private static void deliver(final Subscription s, final Object event) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!s.active) {
                    return;
                }
                try {
                    s.callback.handleBusEvent(s.observer, event);
                } catch (RuntimeException e) {
                    AspLog.e(TAG, "handleBusEvent fail, observer=" + s.observer + ", reason=" + e, e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler().post(r);
        }
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
