package cn.zendarel.music.datafactory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.launcher.MusicAlbumDetailLauncher;
import cn.zendarel.miguhui.launcher.MusicCategoryLauncher;
import cn.zendarel.miguhui.launcher.MusicChannelLauncher;
import cn.zendarel.miguhui.launcher.MusicGeneralSongListLauncher;
import cn.zendarel.miguhui.launcher.MusicGeneralSongMenuListLauncher;
import cn.zendarel.miguhui.launcher.MusicPlayListDetailLauncher;
import cn.zendarel.miguhui.launcher.MusicSingerSongListLauncher;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * The music channel and its lists, each opened by its route's launcher on a link of the content
 * stand-in server: the channel, the labels, songs of a label, a singer's songs, an album, the song
 * menus and one song menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicListsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the route's list on the server link with the query and returns all text it shows. */
    private String open(BrowserLauncher.AbsLauncher launcher, String query) throws Exception {
        Intent intent = launcher.getLaunchIntent(null, server.ppsBaseAddress() + "?" + query, null, false);
        // the activity the launcher names (a ListBrowserActivity or a subclass)
        Class<? extends ListBrowserActivity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(ListBrowserActivity.class);
        ListBrowserActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        StringBuilder shown = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        ListAdapter adapter = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            adapter = activity.getListAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertTrue("nothing shown for " + query, adapter != null && adapter.getCount() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                texts(adapter.getView(i, null, activity.getListView()), shown);
            }
        }
        return shown.toString();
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

    private static void assertShows(String shown, String... texts) {
        for (String text : texts) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
    }

    @Test
    public void eachMusicListShowsItsSongsOrMenus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertShows(open(new MusicChannelLauncher(app), "requestid=music_index_v2"), "热门歌曲", "精选歌单");
        assertShows(open(new MusicCategoryLauncher(app), "requestid=music_label_sort"), "清晨", "夜晚");
        String label = open(new MusicGeneralSongListLauncher(app), "requestid=music_songlist_v1&labelid=l11");
        assertShows(label, "晨光小调", "城市夜行");
        assertTrue(label, !label.contains("海边的风"));

        assertShows(open(new MusicSingerSongListLauncher(app), "requestid=singer_detail_list&singerid=502"),
                "城市夜行", "远山回声");
        assertShows(open(new MusicAlbumDetailLauncher(app), "requestid=album_detail_list&contentid=a301"),
                "雨季", "晨光小调", "海边的风");

        String menus = open(new MusicGeneralSongMenuListLauncher(app), "requestid=music_songmenu_v1");
        assertShows(menus, "早安歌单", "晚风歌单");
        assertShows(open(new MusicPlayListDetailLauncher(app), "requestid=songmenudetail_v2&contentid=s902"),
                "海边的风", "远山回声");
    }
}
