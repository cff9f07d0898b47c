package cn.zendarel.miguhui.category.datafactory;

import static org.junit.Assert.assertEquals;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.category.itemdata.BookCategoryItemData;
import cn.zendarel.miguhui.category.itemdata.GameCategoryGridItemData;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Categories: the category tabs show the stand-in's categories, and a category lists its items. */
@RunWith(RobolectricTestRunner.class)
public class BookCategoryDataFactoryTest {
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
    public void theCategoryTabsShowTheCategoriesAndOneListsItsItems() throws Exception {
        TabBrowserActivity tabs = BrowseStandIn.run(BrowseStandIn.launch("miguhui://category?requestid=category_game"));
        // the game tab: the three game categories of stubs/data/categories.tsv
        List<Object> games = BrowseStandIn.rows((ListBrowserActivity) BrowseStandIn.run(BrowseStandIn.tab(tabs, 0)),
                GameCategoryGridItemData.class, 3);
        assertEquals(games.toString(), 3, BrowseStandIn.count(games, GameCategoryGridItemData.class));
        // the reading tab: the book categories as one group
        List<Object> books = BrowseStandIn.rows((ListBrowserActivity) BrowseStandIn.run(BrowseStandIn.tab(tabs, 3)),
                BookCategoryItemData.class, 1);
        assertEquals(books.toString(), 1, BrowseStandIn.count(books, BookCategoryItemData.class));
        // a category's list: the two 休闲 games
        List<Object> list = BrowseStandIn.rowsOf(
                "miguhui://gamecategorylist?requestid=game_list&categoryid=%E4%BC%91%E9%97%B2");
        assertEquals(list.toString(), 2, BrowseStandIn.count(list, SingleColumnGameItem.class));
    }
}
