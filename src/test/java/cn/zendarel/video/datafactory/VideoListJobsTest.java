package cn.zendarel.video.datafactory;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.launcher.VideoChannelLauncher;
import cn.zendarel.miguhui.launcher.VideoListLauncher;
import cn.zendarel.miguhui.rank.itemdata.VideoRankItem;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import stubs.server.ContentServer;

/**
 * Issue 10, job 1: the video channel (videoindex), a list of videos (videolist), two to a row, and
 * the video ranks (rank_video, rank_videolist).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListJobsTest {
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

    /** Opens the page and counts its rows of two videos; -1 when it has no entries. */
    private int rowsOfTwo(Intent intent, boolean withEntries) throws Exception {
        ListBrowserActivity page = BrowseStandIn.open(intent);
        int rows = 0;
        boolean entries = false;
        for (int i = 0; i < page.getItemCount(); i++) {
            if (page.getItem(i) instanceof TwoColumnHorizontalItem) {
                rows++;
            }
            entries |= page.getItem(i) instanceof EntryItem;
        }
        return entries == withEntries ? rows : -1;
    }

    @Test
    public void theVideosOfTheListComeTwoToARow() throws Exception {
        // the four videos of stubs/data/items.tsv
        assertEquals(2, rowsOfTwo(new VideoListLauncher(RuntimeEnvironment.getApplication()).getLaunchIntent(
                null, server.ppsBaseAddress() + "?requestid=videolist_v1", null, false), false));
    }

    @Test
    public void theVideoChannelShowsItsCategoriesAndTheVideosMostPlayed() throws Exception {
        assertEquals(2, rowsOfTwo(new VideoChannelLauncher(RuntimeEnvironment.getApplication()).getLaunchIntent(
                null, server.ppsBaseAddress() + "?requestid=video_index_v2", null, false), true));
    }

    /** The videos (contentids) of the rank the intent opens, once it lists them. */
    private static List<String> rank(Intent intent) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Object row : BrowseStandIn.rows((ListBrowserActivity) BrowseStandIn.run(intent), VideoRankItem.class, 4)) {
            if (row instanceof VideoRankItem) {
                ids.add(((VideoRankItem) row).getPlayItem().contentid);
            }
        }
        return ids;
    }

    @Test
    public void theRanksListTheVideosBestFirst() throws Exception {
        LaunchUtil links = new LaunchUtil(RuntimeEnvironment.getApplication());
        // the videos of stubs/data/items.tsv, highest score first
        List<String> best = Arrays.asList("vi001", "vi002", "vi003", "vi004");
        // the video tab of the rank screen (RankTabCreateFactory)
        assertEquals(best, rank(links.getLaunchIntent("", "miguhui://rank_videolist?requestid=video_rank", null, false)));
        // the first tab of the video rank (VideoRankTabCreateFactory)
        TabBrowserActivity tabs = BrowseStandIn.run(links.getLaunchIntent("", "miguhui://rank_video", null, false));
        assertEquals(best, rank(BrowseStandIn.tab(tabs, 0)));
    }
}
