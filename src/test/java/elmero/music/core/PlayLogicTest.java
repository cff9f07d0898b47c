package elmero.music.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.miguhui.app.AppHost;
import elmero.music.MusicSDK;
import elmero.music.R;
import elmero.music.activity.PlayMusicActivity;
import elmero.music.bean.MusicBean;
import elmero.music.bean.PlayMode;
import elmero.music.db.MusicDbParams;
import elmero.music.db.MusicProvider;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.music.widget.lyric.LyricView;
import stubs.server.ContentServer;
import stubs.server.MusicRequests;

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

    /** The songs as an order of each gives them: the server's audio link and lyrics. */
    private List<MusicBean> songs(String... ids) throws Exception {
        List<MusicBean> list = new ArrayList<MusicBean>();
        for (String id : ids) {
            Map<String, Object> info = MusicRequests.playInfo("http://127.0.0.1:" + server.port(), id);
            MusicBean bean = new MusicBean();
            bean.setId(id);
            bean.setName((String) info.get("name"));
            bean.setSinger((String) info.get("singername"));
            bean.setUrl((String) info.get("resurl"));
            bean.setLrc((String) info.get("lrc"));
            bean.setOrderUrl(server.ppsBaseAddress() + "?requestid=queryorder_v1&contentid=" + id);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.getUrl()),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
            list.add(bean);
        }
        return list;
    }

    /** Runs the main looper until the player reaches the status (playing starts on a worker thread). */
    private static void await(MusicStauts status, PlayerStatus want) throws InterruptedException {
        for (int i = 0; i < 200 && status.getPlayerStatus() != want; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(want, status.getPlayerStatus());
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
    public void choosingASongPlaysItAndTheControlsAndLyricsFollow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicSDK.init(app);
        Robolectric.setupContentProvider(MusicProvider.class, MusicDbParams.AUTHORITY);
        PlayLogic logic = PlayLogic.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        // the player binds the app's music service
        boolean bound = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            bound |= PlayService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue("PlayService not bound", bound);
        List<MusicBean> list = songs("m1001", "m1002", "m1003");
        logic.insertListSql(list);
        MusicStauts status = MusicStauts.getInstance(app);
        status.setPlayMode(PlayMode.LIST_CYCLE);

        logic.playByList(list.get(0));
        await(status, PlayerStatus.Playing);
        assertEquals("m1001", status.getCurMusic().getId());
        assertEquals(3000, status.getCurMusic().getDuration());

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        logic.playOrPause();
        await(status, PlayerStatus.Pausing);
        logic.playOrPause();
        await(status, PlayerStatus.Playing);

        logic.playNext(true);
        await(status, PlayerStatus.Playing);
        assertEquals("m1002", status.getCurMusic().getId());
        logic.playPre(true);
        await(status, PlayerStatus.Playing);
        assertEquals("m1001", status.getCurMusic().getId());

        PlayMusicActivity activity = Robolectric.buildActivity(PlayMusicActivity.class,
                new Intent().putExtra(PlayMusicActivity.MUSICPAGE_INDEX, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.findViewById(R.id.lyric_lrc);
        assertEquals("晨光小调", ((TextView) activity.findViewById(R.id.lyric_name)).getText().toString());
        String first = lyricLine((LyricView) page);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        String later = lyricLine((LyricView) page);
        assertEquals("晨光小调 第一句", first);
        assertEquals("晨光小调 第二句", later);
    }
}
