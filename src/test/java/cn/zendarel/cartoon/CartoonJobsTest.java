package cn.zendarel.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.video.activity.PlayCartoonActivity;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.video.widget.CartoonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ContentServer;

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
}
