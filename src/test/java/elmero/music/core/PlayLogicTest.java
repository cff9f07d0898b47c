package elmero.music.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.musicmain.MainMusicActivity;
import cn.zendarel.music.activity.MusicNewbieGuideActivity;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.music.widget.lyric.LyricView;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * Songs playing, from home: the music channel's morning menu played in order; the main music
 * screen, opened from the player's bar, pauses and plays, goes to the next song and back, and its
 * lyrics follow the song.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlayLogicTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper, starting the screens the app starts (the orders'), until the player plays the song. */
    private static void await(MusicStauts status, PlayerStatus want, String song) throws InterruptedException {
        Tap.follow(() -> status.getPlayerStatus() == want && song.equals(status.getCurMusic().getId()));
        assertEquals(want, status.getPlayerStatus());
        assertEquals(song, status.getCurMusic().getId());
    }

    private static String lyricLine(LyricView view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // the first line drawn with text is the sentence sung now
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            String text = shadow.getDrawnTextEvent(i).text;
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void aSongMenuPlaysInOrderAndTheMainScreensControlsAndLyricsFollow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the songs' audio, a minute long to the player here
        for (String song : new String[] {"m1001", "m1003"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.ppsBaseAddress().replace("/t.do", "/music/")
                    + song + ".wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // home, the music channel, its song menus, the morning menu played in order
        HomeActivity home = AppHost.home();
        Activity channel = Tap.channel(home, "音乐");
        ListBrowserActivity menu = Tap.tap(Tap.tap(channel, "歌单", ListBrowserActivity.class), "早安歌单",
                ListBrowserActivity.class);
        Tap.click(Tap.find(menu, "顺序播放"));
        MusicStauts status = MusicStauts.getInstance(app);
        await(status, PlayerStatus.Playing, "m1001");
        // its length as the music service's player found it
        assertEquals(60000, status.getCurMusic().getDuration());

        // the first play's guide goes with a tap; the player's bar opens the main music screen
        MusicNewbieGuideActivity guide = Tap.started(MusicNewbieGuideActivity.class);
        Tap.tap(guide, guide.findViewById(R.id.pluginmusic_bg_tv));
        View bar = PlayLogic.getInstance(app).getFloatWindowView().findViewById(R.id.music_controlbar_view);
        assertTrue("the bar is in no window", bar.isAttachedToWindow() && bar.isShown());
        Tap.click(bar);
        MainMusicActivity screen = Tap.until(MainMusicActivity.class);

        // its buttons pause and play, go to the next song of the menu and back
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Tap.click(screen.findViewById(R.id.control_play));
        await(status, PlayerStatus.Pausing, "m1001");
        Tap.click(screen.findViewById(R.id.control_play));
        await(status, PlayerStatus.Playing, "m1001");
        Tap.click(screen.findViewById(R.id.control_next));
        await(status, PlayerStatus.Playing, "m1003");
        Tap.click(screen.findViewById(R.id.control_pre));
        await(status, PlayerStatus.Playing, "m1001");

        // the lyrics page sings along, from where the seek bar is dragged to: the start
        LyricView lyrics = (LyricView) screen.findViewById(R.id.lyric_lrc);
        Tap.touch(screen.findViewById(R.id.control_seekBar));
        AppHost.until(() -> "晨光小调 第一句".equals(lyricLine(lyrics)));
        assertEquals("晨光小调 第一句", lyricLine(lyrics));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("晨光小调 第二句", lyricLine(lyrics));
    }
}
