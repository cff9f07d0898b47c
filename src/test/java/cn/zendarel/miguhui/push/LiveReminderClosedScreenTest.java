package cn.zendarel.miguhui.push;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.live.datafactory.LiveDetailDataFactory;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/** The live reminder with the live screen closed (see LiveReminderTest): 现在观看 opens the programme's live page. */
@RunWith(RobolectricTestRunner.class)
public class LiveReminderClosedScreenTest {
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
    public void nowWatchingOpensTheProgrammesLivePage() throws Exception {
        ListBrowserActivity live = LiveReminderTest.subscribeOnTheLiveScreen(server);
        // back to home
        Tap.back(live);
        Tap.back(Tap.started(ListBrowserActivity.class));
        Tap.click(Tap.find(LiveReminderTest.reminder(), "现在观看"));
        ListBrowserActivity page = Tap.until(ListBrowserActivity.class);
        assertTrue(page.getListDataFactory() instanceof LiveDetailDataFactory);
        assertTrue(page.getIntent().getStringExtra("url").contains("programid=li001p&contentid=li001"));
    }
}
