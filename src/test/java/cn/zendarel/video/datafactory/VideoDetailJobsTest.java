package cn.zendarel.video.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.launcher.VideoDetailLauncher;
import cn.zendarel.video.itemdata.VideoChapterGroupListItemDataV1;
import cn.zendarel.video.itemdata.VideoDetailItemData;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.video.widget.IVideoView;
import stubs.server.ContentServer;

/** Issue 10, job 2: a video's detail page (videodetail) with its episodes, playing the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailJobsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        // the stand-in server, channel.xml pointing at it, and the music service bound as the host does
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theDetailShowsTheVideoAndItsEpisodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // over WLAN the page plays the video at once; the media file is a minute long
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.ppsBaseAddress().replace("/t.do", "")
                + "/video/vi001.wav?ratelevel=3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new VideoDetailLauncher(app).getLaunchIntent(null,
                server.ppsBaseAddress() + "?requestid=videodetail_v1&contentid=vi001", null, false);
        ListBrowserActivity page = BrowseStandIn.open(intent);

        VideoDetailItemData detail = null;
        VideoChapterGroupListItemDataV1 episodes = null;
        for (int i = 0; i < page.getItemCount(); i++) {
            if (page.getItem(i) instanceof VideoDetailItemData) {
                detail = (VideoDetailItemData) page.getItem(i);
            } else if (page.getItem(i) instanceof VideoChapterGroupListItemDataV1) {
                episodes = (VideoChapterGroupListItemDataV1) page.getItem(i);
            }
        }
        assertTrue("detail", detail != null);
        assertTrue("episodes", episodes != null);
        assertEquals("长街", ((VideoDetailDataFactory) page.getListDataFactory()).getDetailData().contentname);

        // the player on the page plays it
        IVideoView player = (IVideoView) page.findViewById(R.id.mmPlayerSurface);
        BrowseStandIn.until(player::isPlaying);
        assertTrue("plays", player.isPlaying());
    }
}
