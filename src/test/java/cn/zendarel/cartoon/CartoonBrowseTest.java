package cn.zendarel.cartoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.zendarel.cartoon.itemdata.CartoonItemData;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.category.datamodule.ComicThreeColumnItem;
import cn.zendarel.miguhui.category.itemdata.CartoonCategorySortItem;
import cn.zendarel.miguhui.channel.itemdata.CartoonEntryItem;
import cn.zendarel.miguhui.rank.itemdata.CartoonRankItem;
import cn.zendarel.miguhui.rank.itemdata.ComicRankItemData;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** Issue 11 job 1: the cartoon channel, the comic and cartoon categories and their lists, the ranks. */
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

    /** How many items of kind the screen of the app's link lists, once it has loaded. */
    private static int count(String link, Class<?> kind) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ListBrowserActivity page = Robolectric.buildActivity(ListBrowserActivity.class,
                new LaunchUtil(app).getLaunchIntent("", link, null, false)).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (page.getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (int i = 0; i < page.getItemCount(); i++) {
            if (kind.isInstance(page.getItem(i))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theChannelCategoriesListsAndRanksShowTheCatalog() throws Exception {
        assertEquals(1, count("miguhui://cartoonindex?requestid=cartoon_index_v2", CartoonEntryItem.class));

        assertEquals(1, count("miguhui://comiccategorys?requestid=comic_sort", CartoonCategorySortItem.class));
        assertEquals(1, count("miguhui://cartooncategorys?requestid=cartoon_sort", CartoonCategorySortItem.class));
        // one comic and one cartoon in the catalog's "日常" category: a row of three each
        assertEquals(1, count("miguhui://comiccategorylist?requestid=cartooncategorylist_v1&kind=comic&categoryid=日常",
                ComicThreeColumnItem.class));
        assertEquals(1, count("miguhui://cartooncategorylist?requestid=cartooncategorylist_v1&kind=cartoon&categoryid=日常",
                ComicThreeColumnItem.class));

        // the routes launchBrowser makes of miguhui://ranklist?type=comic|cartoon&...
        assertEquals(4, count("miguhui://rank_comic?requestid=rankdetail_v1&ranktype=comic", ComicRankItemData.class));
        assertEquals(4, count("miguhui://rank_cartoon?requestid=rankdetail_v1&ranktype=cartoon", CartoonRankItem.class));
        // the cartoon tab of the rank (CartoonRankChapterTabCreateFactory)
        assertEquals(4, count("miguhui://rank_cartoon_type2?requestid=animation_rank", CartoonItemData.class));
    }
}
