package cn.zendarel.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.order.datafactory.MyOrderAutherActivity;

import java.util.concurrent.TimeUnit;

import elmero.music.MusicSDK;
import elmero.music.db.MusicDbParams;
import elmero.music.db.MusicProvider;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.uiframe.util.LaunchUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ContentServer;

/** Job 6 of issue 8: miguhui://radiobookplayer orders the audio book and plays it through the music player. */
@RunWith(RobolectricTestRunner.class)
public class RadioBookTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the player reaches the status, opening the order screen the link starts. */
    private static void await(MusicStauts status, PlayerStatus want) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 300 && status.getPlayerStatus() != want; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && MyOrderAutherActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(MyOrderAutherActivity.class, started).setup();
            }
        }
        assertEquals(want, status.getPlayerStatus());
    }

    @Test
    public void theRadioBookLinkPlaysTheBooksAudioAndPausesOnHeadsetUnplug() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicSDK.init(app);
        Robolectric.setupContentProvider(MusicProvider.class, MusicDbParams.AUTHORITY);
        // the audio book ab001's audio (stubs/data/books/audio.tsv)
        String audio = server.ppsBaseAddress().replace("/t.do", "/music/m1004.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        String orderUrl = server.ppsBaseAddress() + "?requestid=queryorder_v1&contentid=ab001&type=2&optype=0";
        // the launcher gets the link's query decoded once, so the links in it are encoded twice
        String link = "miguhui://radiobookplayer?contentid=ab001&name=" + Uri.encode("渡口夜话")
                + "&anchor=" + Uri.encode("沈听") + "&orderurl=" + Uri.encode(Uri.encode(orderUrl))
                + "&iconurl=" + Uri.encode(Uri.encode(server.ppsBaseAddress().replace("/t.do", "/pic/book.png")));

        new LaunchUtil(app).launchBrowser("", link, null, false);
        MusicStauts status = MusicStauts.getInstance(app);
        await(status, PlayerStatus.Playing);
        assertEquals("ab001", status.getCurMusic().getId());
        assertEquals("渡口夜话", status.getCurMusic().getName());
        // the order's audio, its length as the music service's player found it
        assertEquals(audio, status.getCurMusic().getUrl());
        assertEquals(3000, status.getCurMusic().getDuration());

        // the player pauses when the headset is pulled out; the same link then plays on
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(status, PlayerStatus.Pausing);
        new LaunchUtil(app).launchBrowser("", link, null, false);
        await(status, PlayerStatus.Playing);
        assertEquals("ab001", status.getCurMusic().getId());
    }
}
