package cn.zendarel.music.datafactory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.launcher.MusicAlbumDetailLauncher;
import cn.zendarel.miguhui.launcher.MusicCategoryLauncher;
import cn.zendarel.miguhui.launcher.MusicChannelLauncher;
import cn.zendarel.miguhui.launcher.MusicGeneralSongListLauncher;
import cn.zendarel.miguhui.launcher.MusicGridAlbumListLauncher;
import cn.zendarel.miguhui.launcher.MusicGridSingerListLauncher;
import cn.zendarel.miguhui.launcher.MusicGridSingerTypeListLauncher;
import cn.zendarel.miguhui.launcher.MusicGeneralSongMenuListLauncher;
import cn.zendarel.miguhui.launcher.MusicPlayListDetailLauncher;
import cn.zendarel.miguhui.launcher.MusicSingerSongListLauncher;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * The music channel and its lists, each opened by its route's launcher on a link of the content
 * stand-in server: the channel, the labels, songs of a label, the singer types, the singers of a type,
 * a singer's songs, the albums, an album, the song menus and one song menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicListsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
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

    /** As open, for a route whose list has groups (the singers of a type, by letter). */
    private String openGroups(BrowserLauncher.AbsLauncher launcher, String query) throws Exception {
        Intent intent = launcher.getLaunchIntent(null, server.ppsBaseAddress() + "?" + query, null, false);
        ExpandableListBrowserActivity activity = Robolectric.buildActivity(ExpandableListBrowserActivity.class,
                intent).setup().get();
        ExpandableListView list = activity.getExpandableListView();
        ExpandableListAdapter adapter = null;
        for (int i = 0; i < 200 && (adapter == null || adapter.getGroupCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            adapter = list.getExpandableListAdapter();
            Thread.sleep(50);
        }
        assertTrue("nothing shown for " + query, adapter != null && adapter.getGroupCount() > 0);
        StringBuilder shown = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            texts(adapter.getGroupView(g, true, null, list), shown);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list), shown);
            }
        }
        return shown.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // a grid in a row (the labels): its cells, which it makes only when laid out
            Adapter cells = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < cells.getCount(); i++) {
                texts(cells.getView(i, null, (ViewGroup) view), out);
            }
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

        assertShows(open(new MusicGridSingerTypeListLauncher(app), "requestid=music_singer"), "女歌手", "男歌手");
        String singers = openGroups(new MusicGridSingerListLauncher(app), "requestid=singer_list&typeid=t1");
        assertShows(singers, "林小雨");
        assertTrue(singers, !singers.contains("周北川"));
        assertShows(open(new MusicSingerSongListLauncher(app), "requestid=singer_detail_list&singerid=502"),
                "城市夜行", "远山回声");
        assertShows(open(new MusicGridAlbumListLauncher(app), "requestid=music_sort_component"), "雨季", "北川");
        assertShows(open(new MusicAlbumDetailLauncher(app), "requestid=album_detail_list&contentid=a301"),
                "雨季", "晨光小调", "海边的风");

        String menus = open(new MusicGeneralSongMenuListLauncher(app), "requestid=music_songmenu_v1");
        assertShows(menus, "早安歌单", "晚风歌单");
        assertShows(open(new MusicPlayListDetailLauncher(app), "requestid=songmenudetail_v2&contentid=s902"),
                "海边的风", "远山回声");
    }
}
