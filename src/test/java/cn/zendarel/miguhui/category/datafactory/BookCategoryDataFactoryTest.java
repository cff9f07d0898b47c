package cn.zendarel.miguhui.category.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zendarel.book.itemdata.BookItemData;
import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.category.itemdata.BookCategoryItemData;
import cn.zendarel.miguhui.category.itemdata.GameCategoryGridItemData;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Categories, opened from home: the category tabs show the stand-in's categories, a category lists its items,
 * and a tap on an item's row opens the item.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCategoryDataFactoryTest {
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

    @Test
    public void theCategoryTabsShowTheCategoriesAndARowOpensItsGame() throws Exception {
        TabBrowserActivity tabs = AppHost.open(home, "miguhui://category?requestid=category_game");
        // the game tab: the three game categories of stubs/data/categories.tsv
        ListBrowserActivity games = Tap.shownIn(tabs);
        List<Object> rows = BrowseStandIn.rows(games, GameCategoryGridItemData.class, 3);
        assertEquals(rows.toString(), 3, BrowseStandIn.count(rows, GameCategoryGridItemData.class));
        // 休闲 lists its two games; a tap on 消除乐园 opens it
        ListBrowserActivity list = Tap.tap(games, "休闲");
        assertEquals(2, BrowseStandIn.count(BrowseStandIn.rows(list, SingleColumnGameItem.class, 2),
                SingleColumnGameItem.class));
        assertTrue(BrowseStandIn.opens(Tap.tap(list, "消除乐园"), "game_info&contentid=ga001"));
        // the reading tab: the book categories as one group
        Tap.tap(tabs, "阅读");
        List<Object> books = BrowseStandIn.rows(Tap.shownIn(tabs), BookCategoryItemData.class, 1);
        assertEquals(books.toString(), 1, BrowseStandIn.count(books, BookCategoryItemData.class));
    }

    @Test
    public void aBookCategoryOfTheBookChannelListsItsBooksAndARowOpensOne() throws Exception {
        ListBrowserActivity channel = Tap.channel(home, "书籍");
        BrowseStandIn.rows(channel, Object.class, 1);
        // 历史: 山海旧事 and 渡口夜话
        ListBrowserActivity list = Tap.tap(channel, "历史");
        assertEquals(2, BrowseStandIn.count(BrowseStandIn.rows(list, BookItemData.class, 2), BookItemData.class));
        assertTrue(BrowseStandIn.opens(Tap.tap(list, "山海旧事"), "bookdetail_v1&contentid=bo001"));
    }
}
