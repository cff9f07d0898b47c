package cn.zendarel.miguhui.musicmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.music.activity.MusicNewbieGuideActivity;
import elmero.music.core.PlayLogic;
import elmero.music.param.MusicStauts;
import stubs.server.ContentServer;

/**
 * The music plug-in (miguhui://pluginmusic), from a song tapped in the music channel on home: it
 * orders the song, plays what the order gives, and its player bar leads to the main music screen
 * on it.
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
    public void aSongOfTheMusicChannelPlaysAndItsBarOpensTheMainMusicScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                server.ppsBaseAddress().replace("/t.do", "/music/m1001.wav")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        HomeActivity home = AppHost.home();
        Activity channel = Tap.channel(home, "音乐");

        // the song opens the order screen on its order link; the order's answer starts the playing
        Tap.click(Tap.find(channel, "晨光小调"));
        MusicStauts status = MusicStauts.getInstance(app);
        Tap.follow(() -> status.getPlayerStatus() == MusicStauts.PlayerStatus.Playing);
        assertEquals(MusicStauts.PlayerStatus.Playing, status.getPlayerStatus());
        assertEquals("m1001", status.getCurMusic().getId());

        // the guide shown for the first play goes with a tap; the player's bar opens the main screen
        MusicNewbieGuideActivity guide = Tap.started(MusicNewbieGuideActivity.class);
        Tap.tap(guide, guide.findViewById(R.id.pluginmusic_bg_tv));
        View bar = PlayLogic.getInstance(app).getFloatWindowView().findViewById(R.id.music_controlbar_view);
        assertTrue("the bar is in no window", bar.isAttachedToWindow() && bar.isShown());
        Tap.click(bar);
        MainMusicActivity screen = Tap.until(MainMusicActivity.class);
        AppHost.until(() -> "晨光小调".equals(((TextView) screen.findViewById(R.id.song_name)).getText().toString()));
        assertEquals("晨光小调", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
    }
}
