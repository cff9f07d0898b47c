package cn.zendarel.miguhui.detail;

import static cn.zendarel.miguhui.BrowseStandIn.listed;
import static org.junit.Assert.assertEquals;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.category.itemdata.GameCategoryGridItemData;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.common.itemdata.CommentItemData;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;
import cn.zendarel.miguhui.rank.itemdata.GameRankColumnItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void theChannelCategoriesListRankAndCommentsShowTheGames() throws Exception {
        assertEquals(1, listed("miguhui://gameindex?requestid=game_index_v2", EntryItem.class));
        // the catalog's game categories, three to a row
        assertEquals(3, listed("miguhui://gamecategorys?requestid=game_sort", GameCategoryGridItemData.class));
        assertEquals(2, listed("miguhui://gamecategorylist?requestid=game_list&categoryid=休闲", SingleColumnGameItem.class));
        assertEquals(4, listed("miguhui://rank_game?requestid=game_rank", GameRankColumnItem.class));
        assertEquals(2, listed("miguhui://detail_comment?requestid=getcomments_v1&type=game&contentid=ga001",
                CommentItemData.class));
    }
}
