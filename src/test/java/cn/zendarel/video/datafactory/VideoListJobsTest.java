package cn.zendarel.video.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.rank.itemdata.VideoRankItem;
import cn.zendarel.miguhui.app.Tap;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import stubs.server.ContentServer;
import stubs.server.Request;

/**
 * The video channel (videoindex, home's video tab), a list of videos (videolist),
 * two to a row, and the video ranks (rank_video, rank_videolist).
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

    /** Counts the page's rows of two videos, once it lists them; -1 when it has entries or not as asked. */
    private static int rowsOfTwo(ListBrowserActivity page, boolean withEntries) throws Exception {
        AppHost.until(() -> page.getItemCount() > 0);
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
    public void theVideoChannelShowsItsCategoriesAndTheVideosMostPlayedAndItsMoreListsThemAll() throws Exception {
        ListBrowserActivity channel = Tap.channel(AppHost.home(), "视频");
        assertEquals(2, rowsOfTwo(channel, true));
        // the four videos of stubs/data/items.tsv, from the "更多" of the channel's card
        assertEquals(2, rowsOfTwo(Tap.tap(channel, "更多"), false));
    }

    /** The videos (contentids) of the rank, once it lists them. */
    private static List<String> rank(ListBrowserActivity page) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Object row : BrowseStandIn.rows(page, VideoRankItem.class, 4)) {
            if (row instanceof VideoRankItem) {
                ids.add(((VideoRankItem) row).getPlayItem().contentid);
            }
        }
        return ids;
    }

    @Test
    public void theRanksListTheVideosBestFirst() throws Exception {
        HomeActivity home = AppHost.home();
        // the videos of stubs/data/items.tsv, highest score first
        List<String> best = Arrays.asList("vi001", "vi002", "vi003", "vi004");
        // the video tab of the rank screen (RankTabCreateFactory)
        assertEquals(best, rank(AppHost.open(home, "miguhui://rank_videolist?requestid=video_rank")));
        // the first tab of the video rank (VideoRankTabCreateFactory), started in its tab host after
        // the hidden placeholder tab that the host keeps first
        TabBrowserActivity tabs = AppHost.open(home, "miguhui://rank_video");
        tabs.getTabHost().setCurrentTab(tabs.hasDummyTab() ? 1 : 0);
        assertEquals(best, rank((ListBrowserActivity) tabs.getLocalActivityManager().getCurrentActivity()));
    }

    @Test
    public void aRankRowShowsTheVideosCountAndAuthor() throws Exception {
        ListBrowserActivity page = AppHost.open(AppHost.home(), "miguhui://rank_videolist?requestid=video_rank");
        // 长街 of stubs/data/items.tsv has a count and an author
        View row = (View) Tap.find(page, "长街").getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.countcontainer).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.actorcontainer).getVisibility());
    }

    @Test
    public void theVideoRanksBannerOpensItsLink() throws Exception {
        // the stand-in's video rank, with a banner picture whose link is the comic 少年与猫
        String rank = new String(new URL(server.ppsBaseAddress() + "?requestid=video_rank")
                .openStream().readAllBytes(), "UTF-8");
        server.register("video_rank", (Request r) -> rank.replaceFirst("\\{", "{\"picurls\":[\"banner.png\"],"
                + "\"jumpurls\":[\"miguhui://comicdetail?requestid=cartoondetail_v1&contentid=co001\"],"));
        ListBrowserActivity page = AppHost.open(AppHost.home(), "miguhui://rank_videolist?requestid=video_rank");
        AppHost.until(() -> page.getItemCount() > 0);
        // the banner is the list's first row
        ListBrowserActivity comic = Tap.tap(page, page.getAbsListView().getChildAt(0));
        assertTrue(BrowseStandIn.opens(comic, "cartoondetail_v1&contentid=co001"));
    }
}
