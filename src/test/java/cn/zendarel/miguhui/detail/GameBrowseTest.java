package cn.zendarel.miguhui.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.category.itemdata.GameCategoryGridItemData;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.common.itemdata.CommentItemData;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;
import cn.zendarel.miguhui.rank.itemdata.GameRankColumnItem;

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

/** Issue 12 job 1: the game channel, categories, a category's list, the game rank and a game's comments. */
@RunWith(RobolectricTestRunner.class)
public class GameBrowseTest {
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
    public void theChannelCategoriesListRankAndCommentsShowTheGames() throws Exception {
        assertEquals(1, count("miguhui://gameindex?requestid=game_index_v2", EntryItem.class));
        // the catalog's game categories, three to a row
        assertEquals(3, count("miguhui://gamecategorys?requestid=game_sort", GameCategoryGridItemData.class));
        assertEquals(2, count("miguhui://gamecategorylist?requestid=game_list&categoryid=休闲", SingleColumnGameItem.class));
        assertEquals(4, count("miguhui://rank_game?requestid=game_rank", GameRankColumnItem.class));
        assertEquals(2, count("miguhui://detail_comment?requestid=getcomments_v1&type=game&contentid=ga001",
                CommentItemData.class));
    }
}
