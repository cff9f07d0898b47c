package cn.zendarel.miguhui.musicmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import cn.zendarel.miguhui.launcher.PluginMusicLauncher;
import elmero.music.MusicSDK;
import elmero.music.core.PlayService;
import elmero.music.db.MusicDbParams;
import elmero.music.db.MusicProvider;
import elmero.music.param.MusicStauts;
import stubs.server.ContentServer;

/**
 * The music plug-in entry (miguhui://pluginmusic with a song) orders the song, plays what the
 * order gives and opens the main music screen on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginMusicTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        server.start(0);
        // the app reads its content address from here before the bundled one
        Files.write(new File(Environment.getExternalStorageDirectory(), "channel.xml").toPath(),
                ("<config><ppsbaseaddr>" + server.ppsBaseAddress() + "</ppsbaseaddr></config>")
                        .getBytes(StandardCharsets.UTF_8));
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
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                service.onBind(new Intent()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                server.ppsBaseAddress().replace("/t.do", "/music/m1002.wav")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        new PluginMusicLauncher(caller).launchMe(null,
                "miguhui://pluginmusic?contentid=m1002&name=海边的风&singer=林小雨", null, false);

        MusicStauts status = MusicStauts.getInstance(app);
        Intent next = null;
        for (int i = 0; i < 300 && (next == null || status.getPlayerStatus() != MusicStauts.PlayerStatus.Playing); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        assertEquals(MusicStauts.PlayerStatus.Playing, status.getPlayerStatus());
        assertEquals("m1002", status.getCurMusic().getId());
        assertNotNull("main music screen not opened", next);
        assertEquals(MainMusicActivity.class.getName(), next.getComponent().getClassName());

        MainMusicActivity screen = Robolectric.buildActivity(MainMusicActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("海边的风", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
    }
}
