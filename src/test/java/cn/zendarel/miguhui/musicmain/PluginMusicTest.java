package cn.zendarel.miguhui.musicmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;


import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.launcher.PluginMusicLauncher;
import cn.zendarel.miguhui.order.datafactory.MyOrderAutherActivity;
import elmero.music.MusicSDK;
import elmero.music.core.PlayLogic;
import elmero.music.db.MusicDbParams;
import elmero.music.db.MusicProvider;
import elmero.music.param.MusicStauts;
import stubs.server.ContentServer;

/**
 * The music plug-in entry (miguhui://pluginmusic with a song) orders the song, plays what the
 * order gives and leads to the main music screen on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginMusicTest {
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
    public void thePluginEntryPlaysTheSongOnTheMainMusicScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicSDK.init(app);
        Robolectric.setupContentProvider(MusicProvider.class, MusicDbParams.AUTHORITY);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                server.ppsBaseAddress().replace("/t.do", "/music/m1002.wav")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // the song's links as the music lists give them
        String orderUrl = server.ppsBaseAddress() + "?requestid=queryorder_v1&contentid=m1002&type=2&optype=0";
        new PluginMusicLauncher(caller).launchMe(null,
                "miguhui://pluginmusic?contentid=m1002&name=海边的风&singer=林小雨&orderurl="
                + Uri.encode(orderUrl) + "&iconurl="
                + Uri.encode(server.ppsBaseAddress().replace("/t.do", "/pic/cover_1.png")), null, false);

        // the entry opens the order screen on the song's order link; its answer starts the playing
        MusicStauts status = MusicStauts.getInstance(app);
        for (int i = 0; i < 300 && status.getPlayerStatus() != MusicStauts.PlayerStatus.Playing; i++) {
            Thread.sleep(20);
            // the player starts a moment (200 ms of the looper's clock) after the order's answer
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && MyOrderAutherActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(MyOrderAutherActivity.class, started).setup();
            }
        }
        assertEquals(MusicStauts.PlayerStatus.Playing, status.getPlayerStatus());
        assertEquals("m1002", status.getCurMusic().getId());
        // the screen the player's bar and notification open
        Intent next = PlayLogic.getInstance(app).getLuncherIntent();
        assertNotNull("no main music screen", next);
        assertEquals(MainMusicActivity.class.getName(), next.getComponent().getClassName());

        MainMusicActivity screen = Robolectric.buildActivity(MainMusicActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("海边的风", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
    }
}
