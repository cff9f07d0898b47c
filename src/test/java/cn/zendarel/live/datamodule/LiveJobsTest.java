package cn.zendarel.live.datamodule;

import static cn.zendarel.miguhui.BrowseStandIn.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.live.datafactory.LiveDetailDataFactory;
import cn.zendarel.live.itemdata.LiveDetailItemData;
import cn.zendarel.live.itemdata.LiveEntryItem;
import cn.zendarel.live.itemdata.ProgramGuidesItem;
import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.push.db.PushDBTool;
import cn.zendarel.miguhui.app.Tap;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.video.widget.IVideoView;
import stubs.server.ContentServer;

/**
 * The live channels from the service, the live channel page (liveindex, home's 正在直播),
 * a show's detail (livedetail), and subscribing to a show not yet begun.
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
        AppHost.until(() -> got[0] != null && LiveController.getInstance().getProgramItemArray("li002p", "li002") != null);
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

    /** Home's live entry (正在直播): the live channel, once it lists its shows. */
    private static ListBrowserActivity liveChannel() throws Exception {
        ListBrowserActivity page = Tap.tap(AppHost.home(), "正在直播");
        AppHost.until(() -> page.getItemCount() > 0);
        return page;
    }

    /** Whether the dialog shown last tells the text. */
    private static boolean told(String text) throws InterruptedException {
        return Tap.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    @Test
    public void aShowNotYetBegunIsSubscribedFromTheChannelOncePerStartTime() throws Exception {
        ListBrowserActivity page = liveChannel();
        String user = LiveController.getInstance().getUser(app);
        // the shows to come, below those on now: a tap subscribes, and the first time ever says how
        BrowseStandIn.scrollToEnd(page.getAbsListView());
        Tap.tap(page, "足球之夜（预告）");
        assertEquals(1, PushDBTool.getLiveSubscribeCount(app, user));
        assertTrue(told("预约成功，到点我们会提醒您哦"));

        // another show at the same time is refused, and the user is asked about the first one
        Tap.tap(page, "音乐现场（预告）");
        assertTrue(told("同一时间只能预约1个节目，是否取消之前的预约"));
        assertEquals(1, PushDBTool.getLiveSubscribeCount(app, user));
    }

    @Test
    public void theLiveChannelShowsItsShowsAndOneOnNowOpensItsDetailAndPlays() throws Exception {
        // the show's media file is a minute here
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.ppsBaseAddress().replace("/t.do", "")
                + "/video/li002.wav?ratelevel=3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // over WLAN the detail plays at once
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ListBrowserActivity channel = liveChannel();
        assertEquals(1, count(channel, LiveEntryItem.class));
        // four channels: two rows on now, two to come
        assertEquals(4, count(channel, TwoColumnHorizontalItem.class));

        ListBrowserActivity page = Tap.tap(channel, "足球之夜");
        AppHost.until(() -> page.getItemCount() > 0);
        assertEquals(1, count(page, LiveDetailItemData.class));
        assertEquals(1, count(page, ProgramGuidesItem.class));
        // the program on now
        assertEquals("足球之夜", ((LiveDetailDataFactory) page.getListDataFactory()).getDetailData().contentname);
        IVideoView player = (IVideoView) page.findViewById(R.id.mmPlayerSurface);
        AppHost.until(player::isPlaying);
        assertTrue("plays", player.isPlaying());
    }
}
