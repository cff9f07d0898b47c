package cn.zendarel.live.datamodule;

import static cn.zendarel.miguhui.BrowseStandIn.count;
import static cn.zendarel.miguhui.BrowseStandIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zendarel.live.datafactory.LiveDetailDataFactory;
import cn.zendarel.live.itemdata.LiveDetailItemData;
import cn.zendarel.live.itemdata.LiveEntryItem;
import cn.zendarel.live.itemdata.ProgramGuidesItem;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.launcher.LiveChannelLauncher;
import cn.zendarel.miguhui.launcher.LiveDetailLauncher;
import cn.zendarel.miguhui.push.db.PushDBTool;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * Issue 10, job 4: the live channels from the service, the live channel page (liveindex), a show's detail
 * (livedetail), and subscribing to a show not yet begun.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    private ContentServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        // the stand-in server, channel.xml pointing at it, and the music service bound as the host does
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    private LoadLiveDataResult[] loadChannels() throws Exception {
        final LoadLiveDataResult[] got = new LoadLiveDataResult[1];
        LiveController.getInstance().doGetLiveCategoryFromNet(app,
                new LiveController.ILoadLiveDataListener() {
                    @Override
                    public void onLoadSuccess(LoadLiveDataResult result) {
                        got[0] = result;
                    }

                    @Override
                    public void onLoadFailure(String retDesc) {
                    }
                });
        long end = System.currentTimeMillis() + 15000;
        while ((got[0] == null || LiveController.getInstance().getProgramItemArray("li002p", "li002") == null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    @Test
    public void theChannelsComeByCategoryWithTheirPrograms() throws Exception {
        LoadLiveDataResult result = loadChannels()[0];
        assertNotNull(result);
        LiveSubCategory sports = null;
        for (LiveCategory c : result.categories) {
            if ("体育".equals(c.catename)) {
                sports = c.subitems[0];
            }
        }
        assertEquals("体育频道", sports.subname);
        ProgramItem[] programs = LiveController.getInstance().getProgramItemArray("li002p", "li002");
        assertEquals(3, programs.length);
    }

    @Test
    public void aShowNotYetBegunCanBeSubscribedOncePerStartTime() throws Exception {
        loadChannels();
        LiveController live = LiveController.getInstance();
        ProgramItem coming = null;
        for (ProgramItem p : live.getProgramItemArray("li002p", "li002")) {
            if (p.playbegintime > System.currentTimeMillis()) {
                coming = p;
            }
        }
        assertNotNull(coming);
        // the app subscribes from its screens
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(live.SubscribeLiveProgram(screen, coming));
        String user = live.getUser(app);
        assertEquals(1, PushDBTool.getLiveSubscribeCount(app, user));
        assertEquals(3, coming.state);

        // another show at the same time is refused, and the user is asked about the first one
        ProgramItem other = null;
        for (ProgramItem p : live.getProgramItemArray("li003p", "li003")) {
            if (p.playbegintime == coming.playbegintime) {
                other = p;
            }
        }
        assertFalse(live.SubscribeLiveProgram(screen, other));
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, PushDBTool.getLiveSubscribeCount(app, user));
    }

    @Test
    public void theLiveChannelShowsItsChannelsAndTheProgramsOnNowAndToCome() throws Exception {
        ListBrowserActivity page = open(new LiveChannelLauncher(app).getLaunchIntent(null,
                server.ppsBaseAddress() + "?requestid=live_index_v1", null, false));
        assertEquals(1, count(page, LiveEntryItem.class));
        // four channels: two rows on now, two to come
        assertEquals(4, count(page, TwoColumnHorizontalItem.class));
    }

    @Test
    public void aShowsDetailShowsTheShowAndItsChannelsGuide() throws Exception {
        ListBrowserActivity page = open(new LiveDetailLauncher(app).getLaunchIntent(null, server.ppsBaseAddress()
                + "?requestid=livedetail_v1&contentid=li002&programid=li002p", null, false));
        assertEquals(1, count(page, LiveDetailItemData.class));
        assertEquals(1, count(page, ProgramGuidesItem.class));
        // the program on now
        assertEquals("足球之夜", ((LiveDetailDataFactory) page.getListDataFactory()).getDetailData().contentname);
    }
}
