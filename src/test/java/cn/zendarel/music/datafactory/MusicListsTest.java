package cn.zendarel.music.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * The music channel (音乐 on home's nav bar) and the lists its entries open, tap by tap: the
 * labels and a label's songs, the singer types, the singers of a type and a singer's songs, the
 * albums and an album, the song menus and one song menu.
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

    /** All text the screen's list shows, once its rows have come (a loading footer shows none). */
    private static String shown(Activity screen) throws Exception {
        StringBuilder shown = new StringBuilder();
        AppHost.until(() -> {
            shown.setLength(0);
            read(screen, shown);
            return shown.length() > 0;
        });
        assertTrue("nothing shown on " + screen, shown.length() > 0);
        return shown.toString();
    }

    /** The text of the screen's list as it stands (the singers of a type are groups). */
    private static void read(Activity screen, StringBuilder shown) {
        if (screen instanceof ExpandableListBrowserActivity) {
            ExpandableListView list = ((ExpandableListBrowserActivity) screen).getExpandableListView();
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                texts(adapter.getGroupView(g, true, null, list), shown);
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list), shown);
                }
            }
        } else {
            ListBrowserActivity list = (ListBrowserActivity) screen;
            ListAdapter adapter = list.getListAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) != null) {
                    texts(adapter.getView(i, null, list.getListView()), shown);
                }
            }
        }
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
        HomeActivity home = AppHost.home();
        Activity channel = Tap.channel(home, "音乐");
        assertShows(shown(channel), "热门歌曲", "精选歌单");

        Activity labels = Tap.tap(channel, "标签", ListBrowserActivity.class);
        assertShows(shown(labels), "清晨", "夜晚");
        String label = shown(Tap.tap(labels, "清晨", ListBrowserActivity.class));
        assertShows(label, "晨光小调", "城市夜行");
        assertTrue(label, !label.contains("海边的风"));

        Activity types = Tap.tap(channel, "歌手", ListBrowserActivity.class);
        assertShows(shown(types), "女歌手", "男歌手");
        Activity singers = Tap.tap(types, "男歌手", ExpandableListBrowserActivity.class);
        String men = shown(singers);
        assertShows(men, "周北川");
        assertTrue(men, !men.contains("林小雨"));
        assertShows(shown(Tap.tap(singers, "周北川", ListBrowserActivity.class)), "城市夜行", "远山回声");

        Activity albums = Tap.tap(channel, "专辑", ListBrowserActivity.class);
        assertShows(shown(albums), "雨季", "北川");
        assertShows(shown(Tap.tap(albums, "雨季", ListBrowserActivity.class)), "雨季", "晨光小调", "海边的风");

        Activity menus = Tap.tap(channel, "歌单", ListBrowserActivity.class);
        assertShows(shown(menus), "早安歌单", "晚风歌单");
        assertShows(shown(Tap.tap(menus, "晚风歌单", ListBrowserActivity.class)), "海边的风", "远山回声");
    }

    @Test
    public void theSingersIndexShowsEachLetterOnceAfterARefresh() throws Exception {
        Activity types = Tap.tap(Tap.channel(AppHost.home(), "音乐"), "歌手", ListBrowserActivity.class);
        ExpandableListBrowserActivity singers = Tap.tap(types, "男歌手", ExpandableListBrowserActivity.class);
        shown(singers);
        ViewGroup index = (ViewGroup) singers.findViewById(R.id.listindexview);
        int letters = singers.getExpandableListView().getExpandableListAdapter().getGroupCount();
        View last = index.getChildAt(letters - 1);
        // a reload reads the singers again and gives the index its letters again
        singers.doRefresh();
        AppHost.until(() -> index.getChildCount() > letters
                || index.getChildAt(letters - 1) != null && index.getChildAt(letters - 1) != last);
        assertEquals(letters, index.getChildCount());
    }

    /** The quality icon of the song's row on the screen. */
    private static int qualityIcon(Activity screen, String song) throws Exception {
        View row = Tap.find(screen, song);
        while (row.findViewById(R.id.music_type_iv) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.music_type_iv).getVisibility();
    }

    @Test
    public void aSongWithoutTheBestQualityShowsNoQualityIcon() throws Exception {
        Activity channel = Tap.channel(AppHost.home(), "音乐");
        Activity labels = Tap.tap(channel, "标签", ListBrowserActivity.class);
        assertEquals(View.GONE, qualityIcon(Tap.tap(labels, "清晨", ListBrowserActivity.class), "晨光小调"));
        Activity albums = Tap.tap(channel, "专辑", ListBrowserActivity.class);
        assertEquals(View.GONE, qualityIcon(Tap.tap(albums, "雨季", ListBrowserActivity.class), "晨光小调"));
    }

    @Test
    public void aSingerOfHomesCardOpensTheSingersSongs() throws Exception {
        assertShows(shown(Tap.tap(AppHost.home(), "苏禾", ListBrowserActivity.class)), "晴天以后");
    }
}
