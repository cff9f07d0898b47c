package cn.zendarel.miguhui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.detail.GameBrowseTest;
import cn.zendarel.miguhui.push.db.PushDBTool;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * Push job: the push service started from home notifies the stand-in's recommendation when its alarm comes due;
 * a message given to the push stand-in shows a notification whose tap opens its link; live subscriptions are
 * notified.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Waits for the notification whose ticker, title or text in the status bar holds the text; answers it. */
    private static Notification shown(String text) throws InterruptedException {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] found = new Notification[1];
        AppHost.until(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                found[0] = textOf(n).contains(text) ? n : found[0];
            }
            return found[0] != null;
        });
        assertNotNull(text + " not notified", found[0]);
        return found[0];
    }

    private static int notified() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    private static String textOf(Notification n) {
        String text = String.valueOf(n.tickerText);
        if (n.contentView != null) {
            View bar = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
            text += "|" + ((TextView) bar.findViewById(R.id.push_title)).getText()
                    + "|" + ((TextView) bar.findViewById(R.id.push_content)).getText();
        }
        return text;
    }

    @Test
    public void recommendationComesDueAndItsTapOpensTheBookChannel() throws Exception {
        AppHost.home();
        // the push service home started sets its alarms on a worker thread; the recommendation's is within 3 h
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        AppHost.until(() -> alarms.getScheduledAlarms().stream().anyMatch(
                alarm -> shadowOf(alarm.operation).getRequestCode() == PushService.PUSH_TYPE_RECOMMEND));
        AppHost.later(Duration.ofHours(3));

        shown("新书上架").contentIntent.send();
        ListBrowserActivity books = Tap.until(ListBrowserActivity.class);
        // the book channel, listing the stand-in's books
        Tap.find(books, "山海旧事");
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapOpensItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = server.ppsBaseAddress() + "?requestid=game_info&contentid=ga001";
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{\"msgId\":\"m1\",\"msgTitle\":\"新游上架\","
                        + "\"msgDesc\":\"限时免费\",\"msgAction\":\"" + link + "\"}");
        app.sendBroadcast(push);

        Notification shown = shown("新游上架");
        assertEquals(1, notified());

        // the tap opens the link's screen
        shown.contentIntent.send();
        ListBrowserActivity detail = GameBrowseTest.loaded(Tap.until(ListBrowserActivity.class));
        assertEquals("消除乐园", ((TextView) detail.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void liveSubscriptionIsNotifiedBeforeTheProgramStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app is in the background: the reminder goes to the status bar
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(proc));

        LiveProgramData program = new LiveProgramData();
        program.programid = "li001p";
        program.contentid = "li001";
        program.programname = "晚间新闻";
        program.starttime = System.currentTimeMillis() + 60 * 1000;
        program.endtime = program.starttime + 3600 * 1000;
        PushDBTool.insertOrUpdateLiveSubscribe(app, program, LiveController.getInstance().getUser(app));

        shadowOf(app).clearStartedServices();
        PushServiceUtils.notifyLiveSubscribe(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        assertEquals(PushService.PUSH_TYPE_LIVESUBSCRIBE, start.getIntExtra(PushService.EXTRA_PUSH_TYPE, -1));

        Notification shown = shown("您预约的节目:晚间新闻");
        assertEquals(1, notified());
        // its tap opens the program's live page
        shown.contentIntent.send();
        ListBrowserActivity live = GameBrowseTest.loaded(Tap.until(ListBrowserActivity.class));
        assertEquals("晚间新闻", live.getIntent().getStringExtra("noti.id"));
        assertTrue(live.getIntent().getStringExtra("target.url").contains("programid=li001p"));
    }
}
