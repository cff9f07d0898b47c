package cn.zendarel.miguhui.detail;

import static cn.zendarel.miguhui.BrowseStandIn.count;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.common.itemdata.CommentItemData;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;
import cn.zendarel.miguhui.rank.itemdata.GameRankListItem;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/** The game channel, categories, a category's list, the game rank and a game's comments, from home. */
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
        HomeActivity home = AppHost.home();
        // the game channel's tab on home, then one of its categories
        ListBrowserActivity channel = loaded(Tap.channel(home, "游戏"));
        ListBrowserActivity casual = loaded(Tap.tap(channel, "休闲"));
        assertEquals(2, count(casual, SingleColumnGameItem.class));

        // back to home's page (首页 on the nav bar), then 排行, its 游戏 tab -> 更多
        Tap.tap(home, "首页");
        TabBrowserActivity ranks = Tap.channel(home, "排行");
        Tap.tap(ranks, "游戏");
        ListBrowserActivity rank = loaded(Tap.tap(loaded(Tap.shownIn(ranks)), "更多"));
        assertEquals(4, count(rank, GameRankListItem.class));
        // a game of the rank opens its detail
        ListBrowserActivity detail = loaded(Tap.tap(rank, "赛车王"));
        assertEquals("赛车王", ((TextView) detail.findViewById(R.id.name)).getText().toString());

        ListBrowserActivity comments = loaded(AppHost.open(home,
                "miguhui://detail_comment?requestid=getcomments_v1&type=game&contentid=ga001"));
        assertEquals(2, count(comments, CommentItemData.class));
    }

    /** The list screen once it shows its items. */
    public static ListBrowserActivity loaded(Activity screen) throws Exception {
        ListBrowserActivity list = (ListBrowserActivity) screen;
        AppHost.until(() -> list.getItemCount() > 1 && list.getListView().getChildCount() > 1);
        assertEquals("rows shown", true, list.getListView().getChildCount() > 1);
        return list;
    }
}
