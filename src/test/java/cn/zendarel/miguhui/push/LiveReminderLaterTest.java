package cn.zendarel.miguhui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/** The live reminder's 稍后观看 (see LiveReminderTest): the reminder closes, the live screen shows again. */
@RunWith(RobolectricTestRunner.class)
public class LiveReminderLaterTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void watchingLaterClosesTheReminder() throws Exception {
        ListBrowserActivity live = LiveReminderTest.subscribeOnTheLiveScreen(server);
        Tap.click(Tap.find(LiveReminderTest.reminder(), "稍后观看"));
        assertTrue(Tap.started(DialogDelegateActivity.class).isFinishing());
        assertEquals(live, AppHost.follow(live));
    }
}
