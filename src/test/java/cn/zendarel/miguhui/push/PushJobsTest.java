package cn.zendarel.miguhui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.MiguNotificationProxyService;
import cn.zendarel.miguhui.detail.GameBrowseTest;
import cn.zendarel.miguhui.push.db.PushDBTool;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/** Push job: a message given to the push stand-in shows a notification whose tap opens its link; live subscriptions are notified. */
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

    private static List<Notification> awaitNotifications(NotificationManager nm) throws InterruptedException {
        AppHost.until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapOpensItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = server.ppsBaseAddress() + "?requestid=game_info&contentid=ga001";
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{\"msgId\":\"m1\",\"msgTitle\":\"新游上架\","
                        + "\"msgDesc\":\"限时免费\",\"msgAction\":\"" + link + "\"}");
        app.sendBroadcast(push);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = awaitNotifications(nm);
        assertEquals(1, shown.size());
        assertEquals("新游上架", String.valueOf(shown.get(0).tickerText));

        // the tap opens the link's screen
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Robolectric.buildService(MiguNotificationProxyService.class, tapped).create().startCommand(0, 1);
        AppHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ListBrowserActivity detail = GameBrowseTest.loaded(AppHost.follow(null));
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
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);

        List<Notification> shown = awaitNotifications(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, shown.size());
        // its tap opens the program's live page
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Robolectric.buildService(MiguNotificationProxyService.class, tapped).create().startCommand(0, 1);
        AppHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ListBrowserActivity live = GameBrowseTest.loaded(AppHost.follow(null));
        assertEquals("晚间新闻", live.getIntent().getStringExtra("noti.id"));
        assertTrue(live.getIntent().getStringExtra("target.url").contains("programid=li001p"));
    }
}
