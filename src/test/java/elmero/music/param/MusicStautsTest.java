package elmero.music.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elmero.music.MusicSDK;
import elmero.music.bean.MusicBean;
import elmero.music.bean.PlayMode;
import elmero.music.db.MusicDBTool;
import elmero.music.db.MusicDbParams;
import elmero.music.db.MusicProvider;

/**
 * Which song comes next or before in each play mode, by the buttons (true) or at a song's end
 * (false); an emptied list gives none.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicStautsTest {
    private MusicStauts status;

    @Before
    public void list() {
        Application app = RuntimeEnvironment.getApplication();
        MusicSDK.init(app);
        Robolectric.setupContentProvider(MusicProvider.class, MusicDbParams.AUTHORITY);
        List<MusicBean> songs = new ArrayList<MusicBean>();
        for (String id : new String[] {"a", "b", "c"}) {
            MusicBean bean = new MusicBean();
            bean.setId(id);
            bean.setOrderUrl("http://127.0.0.1/t.do?requestid=queryorder_v1&contentid=" + id);
            songs.add(bean);
        }
        MusicDBTool.insert(app, songs);
        status = MusicStauts.getInstance(app);
        status.setCurMusic(songs.get(2));
    }

    private String next(boolean byButton) {
        MusicBean bean = status.getNextMusic(byButton);
        return bean == null ? null : bean.getId();
    }

    private String pre(boolean byButton) {
        MusicBean bean = status.getPreMusic(byButton);
        return bean == null ? null : bean.getId();
    }

    @Test
    public void eachPlayModePicksTheNextAndPreviousSong() {
        status.setPlayMode(PlayMode.LIST_CYCLE);
        assertEquals("a", next(true));
        assertEquals("a", next(false));
        assertEquals("b", pre(true));

        status.setPlayMode(PlayMode.SINLE_CYCLE);
        assertEquals("c", next(false));
        assertEquals("a", next(true));
        assertEquals("b", pre(true));

        // the mode is kept for the next start
        assertEquals(PlayMode.SINLE_CYCLE.getId(), status.getSharedPreferences());

        // random never picks the song playing now
        status.setPlayMode(PlayMode.RANDOM);
        for (int i = 0; i < 5; i++) {
            assertEquals(false, "c".equals(next(true)));
            assertEquals(false, "c".equals(pre(true)));
        }

        MusicDBTool.clear(RuntimeEnvironment.getApplication(), status.getCurMusic());
        assertNull(next(true));
        assertNull(pre(true));
    }
}
