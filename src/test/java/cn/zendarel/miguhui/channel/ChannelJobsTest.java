package cn.zendarel.miguhui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.channel.itemdata.ChannelTitleItem;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;
import cn.zendarel.miguhui.home.itemdata.TitileItem;
import cn.zendarel.video.datamodule.RelatedContentThreeSquareColumnItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channels and card lists: the app's links list the stand-in's items, the next page coming as one scrolls. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private BrowseStandIn host;

    @Before
    public void start() throws Exception {
        host = BrowseStandIn.host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theChannelPagesListTheirChannels() throws Exception {
        // channel with a channel's request opens that channel's own page: the game categories as entries
        List<Object> games = BrowseStandIn.rowsOf("miguhui://channel?requestid=game_index_v2");
        assertTrue(games.toString(), BrowseStandIn.count(games, EntryItem.class) > 0);
        List<Object> channels = BrowseStandIn.rowsOf("miguhui://channelindex?requestid=channelindex_v2");
        assertTrue(channels.toString(), BrowseStandIn.count(channels, ChannelTitleItem.class) > 0);
    }

    @Test
    public void aCardListPagesOnAsOneScrolls() throws Exception {
        ListBrowserActivity page = BrowseStandIn.run(BrowseStandIn.launch("miguhui://cardlist?requestid=cardlist_v1"));
        // ten kinds in stubs/data/items.tsv, a card each, four cards a page: three pages
        List<Object> rows = BrowseStandIn.rows(page, TitileItem.class, 10);
        assertEquals(rows.toString(), 10, BrowseStandIn.count(rows, TitileItem.class));
    }

    @Test
    public void theGeneralAndRelatedListsShowTheKindsItems() throws Exception {
        // two games a page: both pages of the four games come
        ListBrowserActivity page = BrowseStandIn.run(
                BrowseStandIn.launch("miguhui://gamelist?requestid=comlist_v1&kind=game&pagerows=2"));
        assertEquals(4, BrowseStandIn.count(BrowseStandIn.rows(page, SingleColumnGameItem.class, 4),
                SingleColumnGameItem.class));
        // the content related to a book: the four books, three to a row
        List<Object> related = BrowseStandIn.rowsOf("miguhui://relevantcontent?requestid=comlist_v1&contentid=bo001");
        assertEquals(related.toString(), 2, BrowseStandIn.count(related, RelatedContentThreeSquareColumnItem.class));
    }
}
