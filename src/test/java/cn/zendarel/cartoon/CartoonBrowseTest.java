package cn.zendarel.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import cn.zendarel.cartoon.itemdata.CartoonItemData;
import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.category.datamodule.ComicThreeColumnItem;
import cn.zendarel.miguhui.category.itemdata.CartoonCategorySortItem;
import cn.zendarel.miguhui.channel.itemdata.CartoonEntryItem;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.rank.itemdata.CartoonRankItem;
import cn.zendarel.miguhui.rank.itemdata.ComicRankItemData;
import cn.zendarel.miguhui.app.Tap;

import elmero.uiframe.activity.ListBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;
import stubs.server.Request;

/**
 * The cartoon channel (home's 动漫 tab), the comic and cartoon categories and their
 * lists, the ranks, opened from home.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonBrowseTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * How many items of the type the list screen that the link opens from home lists, once it has
     * loaded and the user has scrolled it through.
     */
    private static int listed(HomeActivity home, String link, Class<?> type) throws Exception {
        ListBrowserActivity page = AppHost.open(home, link);
        AppHost.until(() -> page.getItemCount() > 0);
        BrowseStandIn.scrollToEnd(page.getAbsListView());
        return BrowseStandIn.count(page, type);
    }

    @Test
    public void theChannelCategoriesListsAndRanksShowTheCatalog() throws Exception {
        HomeActivity home = AppHost.home();
        ListBrowserActivity channel = Tap.channel(home, "动漫");
        AppHost.until(() -> channel.getItemCount() > 0);
        assertEquals(1, BrowseStandIn.count(channel, CartoonEntryItem.class));

        assertEquals(1, listed(home, "miguhui://comiccategorys?requestid=comic_sort", CartoonCategorySortItem.class));
        assertEquals(1, listed(home, "miguhui://cartooncategorys?requestid=cartoon_sort", CartoonCategorySortItem.class));
        // one comic and one cartoon in the catalog's "日常" category: a row of three each
        assertEquals(1, listed(home, "miguhui://comiccategorylist?requestid=cartooncategorylist_v1&kind=comic&categoryid=日常",
                ComicThreeColumnItem.class));
        assertEquals(1, listed(home, "miguhui://cartooncategorylist?requestid=cartooncategorylist_v1&kind=cartoon&categoryid=日常",
                ComicThreeColumnItem.class));

        // the routes launchBrowser makes of miguhui://ranklist?type=comic|cartoon&...
        assertEquals(4, listed(home, "miguhui://rank_comic?requestid=rankdetail_v1&ranktype=comic", ComicRankItemData.class));
        assertEquals(4, listed(home, "miguhui://rank_cartoon?requestid=rankdetail_v1&ranktype=cartoon", CartoonRankItem.class));
        // the cartoon tab of the rank (CartoonRankChapterTabCreateFactory)
        assertEquals(4, listed(home, "miguhui://rank_cartoon_type2?requestid=animation_rank", CartoonItemData.class));
    }

    @Test
    public void theCartoonRanksBannerOpensItsLink() throws Exception {
        // the stand-in's cartoon rank, with a banner picture whose link is the comic 少年与猫
        String rank = new String(new URL(server.ppsBaseAddress() + "?requestid=rankdetail_v1&ranktype=cartoon")
                .openStream().readAllBytes(), "UTF-8");
        server.register("rankdetail_v1", (Request r) -> rank.replaceFirst("\\{", "{\"picurls\":[\"banner.png\"],"
                + "\"jumpurls\":[\"miguhui://comicdetail?requestid=cartoondetail_v1&contentid=co001\"],"));
        ListBrowserActivity page = AppHost.open(AppHost.home(), "miguhui://rank_cartoon?requestid=rankdetail_v1&ranktype=cartoon");
        AppHost.until(() -> page.getItemCount() > 0);
        // the banner is the list's first row
        ListBrowserActivity comic = Tap.tap(page, page.getAbsListView().getChildAt(0));
        assertTrue(BrowseStandIn.opens(comic, "cartoondetail_v1&contentid=co001"));
    }
}
