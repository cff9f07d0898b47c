package cn.zendarel.music.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.launcher.MusicPlayListDetailLauncher;
import cn.zendarel.miguhui.launcher.MySongListLauncher;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.music.datamodule.CreateSongListInfo;
import cn.zendarel.music.datamodule.SongListDataResportInfo;
import cn.zendarel.music.datamodule.SongMenuData;
import cn.zendarel.music.inter.SongListResportInterFace;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * My song menus: one is made, renamed with a new description and cover, songs go in and one comes
 * out again; the mysongmenu and songmenudetail screens show each step, as the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class MySongMenusTest {
    private ContentServer server;
    private final List<SongListDataResportInfo> reports = new ArrayList<SongListDataResportInfo>();
    private final SongListResportInterFace listener = new SongListResportInterFace() {
        @Override
        public void RespondEditSongMenu(SongListDataResportInfo info) {
            reports.add(info);
        }

        @Override
        public void createSongListResport(SongListDataResportInfo info) {
            reports.add(info);
        }

        @Override
        public void addMusicToSongListResport(SongListDataResportInfo info) {
            reports.add(info);
        }

        @Override
        public void delUserSongListResport(SongListDataResportInfo info) {
            reports.add(info);
        }
    };

    @Before
    public void start() throws Exception {
        server = AppHost.start();
        SongListUtils.getInstance(listener);
    }

    @After
    public void stop() {
        server.stop();
    }

    private SongListDataResportInfo awaitReport() throws Exception {
        for (int i = 0; i < 200 && reports.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, reports.size());
        return reports.remove(0);
    }

    private String shown(Intent intent) throws Exception {
        // the activity the launcher names (a ListBrowserActivity or a subclass)
        Class<? extends ListBrowserActivity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(ListBrowserActivity.class);
        ListBrowserActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ListAdapter adapter = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            adapter = activity.getListAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertNotNull(adapter);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                texts(adapter.getView(i, null, activity.getListView()), out);
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aMenuIsMadeEditedAndFilled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SongListUtils menus = SongListUtils.getInstance();
        CreateSongListInfo info = new CreateSongListInfo();
        info.name = "跑步";
        menus.createSongList(app, info);
        SongListDataResportInfo made = awaitReport();
        assertEquals(0, made.code);
        String id = made.contentid;
        String mine = server.ppsBaseAddress() + "?requestid=mysongmenu_v1";
        assertTrue(shown(new MySongListLauncher(app).getLaunchIntent(null, mine, null, false)).contains("跑步"));

        menus.postEditSongmenuInfo(app, id, "慢跑", "早上跑步听", "1",
                server.ppsBaseAddress().replace("/t.do", "/pic/cover_1.png"));
        assertEquals(0, awaitReport().code);
        SongMenuData menu = new SongMenuData();
        menu.contentid = id;
        menus.AddOrDelToMusicSongList(app, menu, SongListUtils.TransmissionType_ADDTOSONGLIST, "m1001,m1003", null);
        assertEquals(0, awaitReport().code);
        menus.AddOrDelToMusicSongList(app, menu, SongListUtils.TransmissionType_DELSONGLISTMUSIC, "m1001", null);
        assertEquals(0, awaitReport().code);

        String list = shown(new MySongListLauncher(app).getLaunchIntent(null, mine, null, false));
        assertTrue(list, list.contains("慢跑") && list.contains("1首"));
        String songs = shown(new MusicPlayListDetailLauncher(app).getLaunchIntent(null,
                server.ppsBaseAddress() + "?requestid=songmenudetail_v2&contentid=" + id, null, false));
        assertTrue(songs, songs.contains("城市夜行") && !songs.contains("晨光小调"));
    }
}
