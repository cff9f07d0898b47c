package elmero.music.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import elmero.music.bean.MusicBean;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import stubs.server.ContentServer;

/**
 * A song on the phone played from the local list. Apart from PlayLogicTest, as PlayLogic keeps the
 * first test's service for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSongTest {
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
    public void aSongOnThePhonePlaysWithoutANetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.home();
        File file = new File(app.getFilesDir(), "晨光小调.wav");
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // no network is connected
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // a song of the local list, as the phone's media store gives it: a path and no id
        MusicBean song = new MusicBean();
        song.setName("晨光小调");
        song.setUrl(file.getPath());
        PlayLogic.getInstance(app).playByList(song);
        MusicStauts status = MusicStauts.getInstance(app);
        Tap.follow(() -> status.getPlayerStatus() == PlayerStatus.Playing);
        assertEquals(PlayerStatus.Playing, status.getPlayerStatus());
        assertEquals(file.getPath(), status.getCurMusic().getUrl());
    }
}
