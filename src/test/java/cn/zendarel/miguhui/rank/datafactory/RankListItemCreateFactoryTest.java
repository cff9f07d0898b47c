package cn.zendarel.miguhui.rank.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.datafactory.MyOrderAutherActivity;
import cn.zendarel.miguhui.rank.itemdata.CartoonRankItemData;
import cn.zendarel.miguhui.rank.itemdata.ComicRankItemData;
import cn.zendarel.music.activity.MusicDownloadActivity;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Ranks, opened from home's nav tab 排行: the rank tabs and a whole rank list show the stand-in's ranks in its order. */
@RunWith(RobolectricTestRunner.class)
public class RankListItemCreateFactoryTest {
    private BrowseStandIn host;

    @Before
    public void start() throws Exception {
        host = BrowseStandIn.host();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The comics (contentids) the list screen shows, once it shows min of them. */
    private static List<String> comics(ListBrowserActivity screen, int min) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Object row : BrowseStandIn.rows(screen, ComicRankItemData.class, min)) {
            if (row instanceof ComicRankItemData) {
                ids.add(((ComicRankItemData) row).comicData.contentid);
            }
        }
        return ids;
    }

    @Test
    public void theRanksListTheComicsInTheStandInsOrder() throws Exception {
        // the comics of stubs/data/items.tsv, best (score, and count alike) first
        List<String> best = Arrays.asList("co001", "co002", "co003", "co004");
        // the comic tab of the rank screen: the hot and the popular rank, the top three of each
        TabBrowserActivity tabs = Tap.channel(AppHost.home(), "排行");
        Tap.tap(tabs, "漫画");
        ListBrowserActivity comicTab = Tap.shownIn(tabs);
        List<String> top = new ArrayList<String>(best.subList(0, 3));
        top.addAll(best.subList(0, 3));
        assertEquals(top, comics(comicTab, 6));
        // its 更多: the whole hot rank of comics, where a tap on the first opens it
        ListBrowserActivity hot = Tap.tap(comicTab, "更多");
        assertEquals(best, comics(hot, 4));
        assertTrue(BrowseStandIn.opens(Tap.tap(hot, "少年与猫"), "cartoondetail_v1&contentid=co001"));
    }

    @Test
    public void aSongsDownloadOnTheWholeMusicRankStartsFromThatScreen() throws Exception {
        TabBrowserActivity tabs = Tap.channel(AppHost.home(), "排行");
        Tap.tap(tabs, "音乐");
        ListBrowserActivity hot = Tap.tap(Tap.shownIn(tabs), "更多");
        // the song's row opens its actions; its download asks for the quality, for this screen
        Tap.click(Tap.find(hot, "晴天以后"));
        Tap.click(Tap.find(hot, "下载"));
        ShadowActivity.IntentForResult picker = shadowOf(hot).getNextStartedActivityForResult();
        assertNotNull("the quality picker was not started", picker);
        assertEquals(MusicDownloadActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertSame(hot, MusicOrderFunction.getInstatnce().mContext);
        // the user picks the standard quality: the picker closes and the song's order screen opens
        Tap.click(Tap.find(AppHost.follow(hot), "标准品质"));
        AppHost.until(() -> shadowOf(hot.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MyOrderAutherActivity.class.getName(),
                shadowOf(hot.getApplication()).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCartoonRowThatStopsPlayingLosesItsPauseIcon() throws Exception {
        Activity screen = AppHost.home();
        Item cartoon = new Item();
        cartoon.contentid = "ca001";
        cartoon.name = "长街";
        CartoonRankItemData row = new CartoonRankItemData(screen, cartoon, null, null);
        row.setPlaying(true);
        View view = row.getView(0, null);
        row.setPlaying(false);
        row.updateView(view, 0, null);
        // as a row never played: no pause icon, no status
        assertNull(((ImageView) view.findViewById(R.id.play)).getDrawable());
        assertEquals(View.GONE, view.findViewById(R.id.play_status_text).getVisibility());
    }
}
