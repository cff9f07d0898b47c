package cn.zendarel.miguhui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.channel.itemdata.CartoonEntryItem;
import cn.zendarel.miguhui.channel.itemdata.ChannelTitleItem;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.home.itemdata.SingleColumnBookItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnComicItem;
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

/**
 * Channels and card lists, opened from home: the channels list the stand-in's items (stubs/data/items.tsv)
 * under their categories, and a tap on one opens it; the next page comes as one scrolls.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private BrowseStandIn host;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        host = BrowseStandIn.host();
        home = AppHost.home();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** How many rows of the type the list screen shows once it shows min of them. */
    private static int listed(ListBrowserActivity screen, Class<?> type, int min) throws Exception {
        return BrowseStandIn.count(BrowseStandIn.rows(screen, type, min), type);
    }

    @Test
    public void theChannelsListTheCatalogsItemsAndOpenThem() throws Exception {
        // home's nav tab 书籍: the book categories as entries, then the five books, one a row
        ListBrowserActivity books = Tap.channel(home, "书籍");
        assertEquals(5, listed(books, SingleColumnBookItem.class, 5));
        assertEquals(1, BrowseStandIn.count(BrowseStandIn.rows(books), EntryItem.class));
        assertTrue(BrowseStandIn.opens(Tap.tap(books, "山海旧事"), "bookdetail_v1&contentid=bo001"));
        // the game channel (through the channel link), its four games
        assertEquals(4, listed(AppHost.open(home, "miguhui://channel?requestid=game_index_v2"),
                SingleColumnGameItem.class, 4));
        // the cartoon channel: the cartoon and comic entries; 动画 shows the cartoon categories, 科幻 its cartoon
        ListBrowserActivity cartoons = AppHost.open(home, "miguhui://cartoonindex?requestid=cartoon_index_v2");
        assertEquals(1, listed(cartoons, CartoonEntryItem.class, 1));
        ListBrowserActivity list = Tap.tap(Tap.tap(cartoons, "动画"), "科幻");
        BrowseStandIn.rows(list, Object.class, 1);
        assertTrue(BrowseStandIn.opens(Tap.tap(list, "机器人朋友"), "cartoondetail_v1&contentid=ca002"));
        // then the four cartoons and four comics, one a row
        assertEquals(8, listed(cartoons, SingleColumnComicItem.class, 8));
        // the channel index lists the channels
        assertTrue(listed(AppHost.open(home, "miguhui://channelindex?requestid=channelindex_v2"),
                ChannelTitleItem.class, 1) > 0);
    }

    @Test
    public void aCardListPagesOnAsOneScrolls() throws Exception {
        ListBrowserActivity page = AppHost.open(home, "miguhui://cardlist?requestid=cardlist_v1");
        // ten kinds in stubs/data/items.tsv, a card each, four cards a page: three pages
        List<Object> rows = BrowseStandIn.rows(page, TitileItem.class, 10);
        assertEquals(rows.toString(), 10, BrowseStandIn.count(rows, TitileItem.class));
    }

    @Test
    public void theGeneralAndRelatedListsShowTheKindsItems() throws Exception {
        // two games a page: both pages of the four games come
        ListBrowserActivity page = AppHost.open(home, "miguhui://gamelist?requestid=comlist_v1&kind=game&pagerows=2");
        assertEquals(4, listed(page, SingleColumnGameItem.class, 4));
        // the content related to a book: the five books, three to a row
        List<Object> related = BrowseStandIn.rows(
                AppHost.open(home, "miguhui://relevantcontent?requestid=comlist_v1&contentid=bo001"), Object.class, 1);
        assertEquals(related.toString(), 2, BrowseStandIn.count(related, RelatedContentThreeSquareColumnItem.class));
    }
}
