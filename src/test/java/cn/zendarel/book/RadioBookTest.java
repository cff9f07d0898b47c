package cn.zendarel.book;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.music.activity.MusicNewbieGuideActivity;


import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.uiframe.activity.ListBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ContentServer;

/**
 * An audio book's page (its start button) and miguhui://radiobookplayer order the
 * audio book and play it through the music player.
 */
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

    /** Runs the main looper, starting the screens the app starts (the order's), until the player reaches the status. */
    private static void await(MusicStauts status, PlayerStatus want) throws InterruptedException {
        Tap.follow(() -> status.getPlayerStatus() == want);
        assertEquals(want, status.getPlayerStatus());
    }

    @Test
    public void theAudioBookPlaysThroughTheMusicPlayerAndPausesOnHeadsetUnplug() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the audio book ab001's audio (stubs/data/books/audio.tsv)
        String audio = server.ppsBaseAddress().replace("/t.do", "/music/m1004.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));

        // its page, opened from home as a tap on an item with its link, plays it from the first episode
        HomeActivity home = AppHost.home();
        ListBrowserActivity book = AppHost.open(home, "miguhui://bookdetail?requestid=bookdetail_v1&contentid=ab001");
        Tap.find(book, "主播：沈听");
        Tap.click(Tap.find(book, "开始收听"));
        MusicStauts status = MusicStauts.getInstance(app);
        await(status, PlayerStatus.Playing);
        // the player's guide, shown for the first play, goes with a tap
        MusicNewbieGuideActivity guide = Tap.started(MusicNewbieGuideActivity.class);
        Tap.tap(guide, guide.findViewById(R.id.pluginmusic_bg_tv));
        assertEquals("ab001", status.getCurMusic().getId());
        assertEquals("ab001_1", status.getCurMusic().getChapterId());
        assertEquals("渡口夜话", status.getCurMusic().getName());
        // the order's audio, its length as the music service's player found it
        assertEquals(audio, status.getCurMusic().getUrl());
        assertEquals(3000, status.getCurMusic().getDuration());

        // the player pauses when the headset is pulled out; the radiobookplayer link then plays on
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(status, PlayerStatus.Pausing);
        String orderUrl = status.getCurMusic().getOrderUrl();
        // the launcher gets the link's query decoded once, so the links in it are encoded twice
        AppHost.open(home, "miguhui://radiobookplayer?contentid=ab001&name=" + Uri.encode("渡口夜话")
                + "&anchor=" + Uri.encode("沈听") + "&orderurl=" + Uri.encode(Uri.encode(orderUrl))
                + "&iconurl=" + Uri.encode(Uri.encode(server.ppsBaseAddress().replace("/t.do", "/pic/book.png"))));
        await(status, PlayerStatus.Playing);
        assertEquals("ab001", status.getCurMusic().getId());
    }
}
