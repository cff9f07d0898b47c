package cn.zendarel.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.zendarel.cartoon.itemdata.CartoonItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.video.activity.PlayCartoonActivity;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.video.widget.CartoonView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ContentServer;

/** Issue 11 job 4: playing a cartoon (cartoon_play) from the play button of a cartoon list. */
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

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void thePlayButtonOrdersTheCartoonAndPlaysItsFirstChapter() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer plays what it is told of: the chapter's file is a minute here
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                server.ppsBaseAddress().replace("/t.do", "") + "/cartoon/ca001.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        final ListBrowserActivity list = Robolectric.buildActivity(ListBrowserActivity.class,
                new LaunchUtil(app).getLaunchIntent("", "miguhui://rank_cartoon_type2?requestid=animation_rank",
                        null, false)).setup().get();
        waitFor(() -> list.getItemCount() > 0);
        CartoonItemData first = (CartoonItemData) list.getItem(0);
        first.getView(0, null).findViewById(R.id.play).performClick();

        // the order check (a free cartoon) gives what plays the chapter, and the player opens
        Intent order = shadowOf(app).getNextStartedActivity();
        Activity orderScreen = Robolectric.buildActivity(Class.forName(order.getComponent().getClassName())
                .asSubclass(Activity.class), order).setup().get();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayCartoonActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(orderScreen.isFinishing());

        ActivityController<PlayCartoonActivity> screen = Robolectric.buildActivity(PlayCartoonActivity.class, play).setup();
        PlayCartoonActivity player = screen.get();
        final CartoonView view = (CartoonView) player.findViewById(R.id.mmPlayerSurface);
        assertNotNull(view);
        waitFor(() -> view.isPlaying());
        assertEquals("森林小队", ((TextView) player.findViewById(R.id.videoName)).getText().toString());

        // the place reached is where it plays on when opened again
        view.seekTo(20000);
        waitFor(() -> view.getCurrentPosition() >= 20000);
        screen.pause().stop().destroy();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        PlayCartoonActivity again = Robolectric.buildActivity(PlayCartoonActivity.class, play).setup().get();
        final CartoonView view2 = (CartoonView) again.findViewById(R.id.mmPlayerSurface);
        waitFor(() -> view2.isPlaying() && view2.getCurrentPosition() >= 20000);
    }
}
