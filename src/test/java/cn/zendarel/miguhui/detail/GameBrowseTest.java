package cn.zendarel.miguhui.detail;

import static cn.zendarel.miguhui.BrowseStandIn.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.common.itemdata.CommentItemData;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;
import cn.zendarel.miguhui.rank.itemdata.GameRankListItem;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/** Issue 12 job 1: the game channel, categories, a category's list, the game rank and a game's comments, from home. */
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
        ListBrowserActivity casual = loaded(tap(loaded(tap(home, "游戏")), "休闲"));
        assertEquals(2, count(casual, SingleColumnGameItem.class));

        // back to home's page (首页 on the nav bar), then 排行 -> 更多
        tap(home, "首页");
        ListBrowserActivity rank = loaded(tap(loaded(tap(home, "排行")), "更多"));
        assertEquals(4, count(rank, GameRankListItem.class));
        // a game of the rank opens its detail
        ListBrowserActivity detail = loaded(tap(rank, "赛车王"));
        assertEquals("赛车王", ((TextView) detail.findViewById(R.id.name)).getText().toString());

        ListBrowserActivity comments = loaded(AppHost.open(home,
                "miguhui://detail_comment?requestid=getcomments_v1&type=game&contentid=ga001"));
        assertEquals(2, count(comments, CommentItemData.class));
    }

    /**
     * Taps the view that shows text on the screen (scrolling its list to it), as a user does; answers
     * the screen that then shows: the one it started, or the tab it shows inside the screen.
     */
    public static <T extends Activity> T tap(Activity screen, String text) throws Exception {
        View[] found = new View[1];
        AppHost.until(() -> (found[0] = locate(screen.getWindow().getDecorView(), text)) != null);
        View v = found[0];
        assertNotNull("no " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView && !v.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
        Activity shown = AppHost.follow(screen);
        while (shown instanceof FrameActivityGroup
                && ((FrameActivityGroup) shown).getLocalActivityManager().getCurrentActivity() != null) {
            shown = ((FrameActivityGroup) shown).getLocalActivityManager().getCurrentActivity();
        }
        @SuppressWarnings("unchecked")
        T t = (T) shown;
        return t;
    }

    /** The list screen once it shows its items. */
    public static ListBrowserActivity loaded(Activity screen) throws Exception {
        ListBrowserActivity list = (ListBrowserActivity) screen;
        AppHost.until(() -> list.getItemCount() > 1 && list.getListView().getChildCount() > 1);
        assertEquals("rows shown", true, list.getListView().getChildCount() > 1);
        return list;
    }

    /** The view showing text, scrolling the screen's list to it. */
    private static View locate(View root, String text) {
        View v = find(root, text);
        AbsListView list = list(root);
        for (int i = 0; v == null && list != null && i < list.getCount(); i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
            v = find(list, text);
        }
        return v;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AbsListView list(View v) {
        if (v.getVisibility() != View.VISIBLE || v instanceof AbsListView) {
            return v.getVisibility() == View.VISIBLE ? (AbsListView) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
