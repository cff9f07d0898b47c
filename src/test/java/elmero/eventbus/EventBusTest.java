package elmero.eventbus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    static class Chapter {
        final String id;

        Chapter(String id) {
            this.id = id;
        }
    }

    static class Recorder implements ObserverCallback {
        final List<String> got = new ArrayList<String>();

        @Override
        public void handleBusEvent(Object observer, Object event) {
            got.add(((Chapter) event).id);
        }
    }

    @Test
    public void eventsReachSubscribersOfTheirClassOnTheMainThreadUntilUnsubscribed() throws Exception {
        Object observer = new Object();
        Recorder rec = new Recorder();
        EventBus.subscribeEvent(observer, Chapter.class, EventThread.MAIN_THREAD, rec);

        EventBus.postEvent(new Chapter("1"));
        EventBus.postEvent("not a chapter");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.postEvent(new Chapter("2"));
            }
        });
        t.start();
        t.join();
        assertEquals(1, rec.got.size());
        ShadowLooper.idleMainLooper();
        assertEquals(2, rec.got.size());

        EventBus.unsubscribeEvent(observer);
        EventBus.postEvent(new Chapter("3"));
        assertEquals(2, rec.got.size());
    }

    @Test
    public void managedSubscriptionsEndWithTheirActivity() {
        ActivityController<Activity> ac = Robolectric.buildActivity(Activity.class).create();
        Object observer = new Object();
        Recorder rec = new Recorder();
        new ManagedEventBus(ac.get()).subscribeEvent(observer, Chapter.class, EventThread.MAIN_THREAD, rec);

        EventBus.postEvent(new Chapter("1"));
        ac.destroy();
        EventBus.postEvent(new Chapter("2"));
        assertEquals(1, rec.got.size());
    }
}
