package cn.zendarel.cartoon;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.zendarel.cartoon.itemdata.CartoonChapterGroupListemDataV1;
import cn.zendarel.cartoon.itemdata.CartoonDetailItemV1;
import cn.zendarel.comic.itemdata.ComicChapterGroupListemData;
import cn.zendarel.comic.itemdata.ComicDetailItemData;
import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.video.widget.IVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ContentServer;

/**
 * The comic and cartoon detail (comicdetail, cartoondetail), from home's ranks; the
 * cartoon's episodes play on its page.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonDetailTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Home's entry (漫画精选, 动画精选): the rank tab it opens, then the work tapped there, once it lists. */
    public static ListBrowserActivity detail(String entry, String work) throws Exception {
        TabBrowserActivity rank = Tap.tap(AppHost.home(), entry);
        // the rank's tabs come with its answer
        AppHost.until(() -> rank.getLocalActivityManager().getCurrentActivity() != null);
        Activity tab = rank.getLocalActivityManager().getCurrentActivity();
        ListBrowserActivity page = Tap.tap(tab, work);
        AppHost.until(() -> page.getItemCount() > 0);
        return page;
    }

    @Test
    public void comicAndCartoonDetailsShowTheWorkAndItsChaptersAndTheCartoonsPlay() throws Exception {
        // Robolectric's MediaPlayer plays what it is told of: the episode's file is a minute here
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                server.ppsBaseAddress().replace("/t.do", "") + "/cartoon/ca001.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListBrowserActivity comic = detail("漫画精选", "少年与猫");
        // the user scrolls each page through: each row shows
        BrowseStandIn.scrollToEnd(comic.getAbsListView());
        assertTrue(BrowseStandIn.count(comic, ComicDetailItemData.class) > 0);
        assertTrue(BrowseStandIn.count(comic, ComicChapterGroupListemData.class) > 0);
        ListBrowserActivity cartoon = detail("动画精选", "森林小队");
        assertTrue(BrowseStandIn.count(cartoon, CartoonDetailItemV1.class) > 0);
        assertTrue(BrowseStandIn.count(cartoon, CartoonChapterGroupListemDataV1.class) > 0);

        // an episode tapped plays on the page
        // (the episodes' pager has no height in migu_detail_chapter_layout.xml, so no finger reaches one yet:
        // its view is clicked)
        ((View) Tap.find(cartoon, "第1集").getParent()).performClick();
        AppHost.follow(cartoon);
        IVideoView player = (IVideoView) cartoon.findViewById(R.id.mmPlayerSurface);
        AppHost.until(player::isPlaying);
        assertTrue("plays", player.isPlaying());
        BrowseStandIn.scrollToEnd(cartoon.getAbsListView());
    }
}
