package cn.zendarel.video.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.video.itemdata.VideoChapterGroupListItemDataV1;
import cn.zendarel.video.itemdata.VideoDetailItemData;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.video.widget.IVideoView;
import stubs.server.ContentServer;

/** A video's detail page (videodetail) with its episodes, playing the video. */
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
    public void theDetailShowsTheVideoAndItsEpisodesAndPlaysItOverTheMobileNetworkWhenTold() throws Exception {
        // the media file is a minute long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.ppsBaseAddress().replace("/t.do", "")
                + "/video/vi001.wav?ratelevel=3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // home, its video tab, the video tapped there
        ListBrowserActivity page = Tap.tap(Tap.channel(AppHost.home(), "视频"), "长街");
        AppHost.until(() -> page.getItemCount() > 0);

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
        // the user scrolls the page through: each row shows
        BrowseStandIn.scrollToEnd(page.getAbsListView());

        // over the mobile network the page tells the size first, and plays when the user goes on
        View notice = page.findViewById(R.id.horizon_net_notion);
        AppHost.until(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("120MB", ((TextView) page.findViewById(R.id.tv_videosize)).getText().toString());
        IVideoView player = (IVideoView) page.findViewById(R.id.mmPlayerSurface);
        assertTrue(!player.isPlaying());
        page.findViewById(R.id.play_continue).performClick();
        AppHost.until(player::isPlaying);
        assertTrue("plays", player.isPlaying());
    }
}
