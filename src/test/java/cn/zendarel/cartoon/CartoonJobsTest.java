package cn.zendarel.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.video.activity.PlayCartoonActivity;

import elmero.cartoon.db.CartoonDB;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.video.widget.CartoonView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ContentServer;
import stubs.server.Request;

/** Playing a cartoon (cartoon_play) from the play button of a cartoon list. */
@RunWith(RobolectricTestRunner.class)
public class CartoonJobsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The play button of 森林小队 on the list: the order check (a free cartoon), then the player it opens. */
    private static PlayCartoonActivity play(ListBrowserActivity list) throws Exception {
        View row = Tap.find(list.getWindow().getDecorView(), "森林小队");
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        Tap.click(row.findViewById(R.id.play));
        return Tap.until(PlayCartoonActivity.class);
    }

    @Test
    public void thePlayButtonOrdersTheCartoonAndPlaysItsFirstChapterOnFromWhereItStopped() throws Exception {
        // Robolectric's MediaPlayer plays what it is told of: the chapter's file is a minute here
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                server.ppsBaseAddress().replace("/t.do", "") + "/cartoon/ca001.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the cartoon rank's list, opened from home as a tap on its link does
        ListBrowserActivity list = AppHost.open(AppHost.home(), "miguhui://rank_cartoon_type2?requestid=animation_rank");
        AppHost.until(() -> list.getItemCount() > 0);

        PlayCartoonActivity player = play(list);
        CartoonView view = (CartoonView) player.findViewById(R.id.mmPlayerSurface);
        AppHost.until(view::isPlaying);
        assertTrue(view.isPlaying());
        assertEquals("森林小队", ((TextView) player.findViewById(R.id.videoName)).getText().toString());

        // the place reached is where it plays on when opened again
        view.seekTo(20000);
        AppHost.until(() -> view.getCurrentPosition() >= 20000);
        Tap.back(player);
        CartoonView again = (CartoonView) play(list).findViewById(R.id.mmPlayerSurface);
        AppHost.until(() -> again.isPlaying() && again.getCurrentPosition() >= 20000);
        assertTrue(again.isPlaying() && again.getCurrentPosition() >= 20000);
    }

    @Test
    public void aChapterOpenedWhileAnotherWasLastPlayedOrdersTheLastPlayedOne() throws Exception {
        // 森林小队 was played at its first chapter, then last at its second, as the chapter list stores it
        HomeActivity home = AppHost.home();
        CartoonDB.getInstance(home).addPlayedCartoon("ca001", "森林小队", 0, "ca001c1", 1, 0);
        CartoonDB.getInstance(home).addPlayedCartoon("ca001", "森林小队", 0, "ca001c2", 2, 0);
        List<String> ordered = new CopyOnWriteArrayList<String>();
        server.register("queryorder_v1", (Request r) -> {
            ordered.add(r.param("charpterid"));
            return "{\"errorCode\":1}";
        });
        // its first chapter opened in the player, with that chapter's order link
        String orderUrl = server.ppsBaseAddress() + "?requestid=queryorder_v1&contentid=ca001&charpterid=ca001c1&type=5&optype=0";
        Bundle extra = new Bundle();
        extra.putString("description", "<root><item><contentCode>ca001</contentCode><chapterId>ca001c1</chapterId>"
                + "<orderurl>" + orderUrl.replace("&", "&amp;") + "</orderurl></item></root>");
        new LaunchUtil(home).launchBrowser("", "miguhui://cartoon_play", extra, false);
        Tap.until(PlayCartoonActivity.class);
        Tap.follow(() -> !ordered.isEmpty());
        assertEquals("ca001c2", ordered.get(0));
    }
}
