package cn.zendarel.music.datafactory;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.music.activity.MusicMoreActivity;
import cn.zendarel.music.itemdata.MusicPlayListDetailListItem;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * My song menus, from the music channel on home: one is made, renamed with a new description and
 * cover, songs go in from another menu's songs and one comes out again; each screen shows each
 * step, as the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class MySongMenusTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Writes the text in the screen's edit field and taps its save button; the screen closes. */
    private static void edit(ListBrowserActivity screen, String text) throws Exception {
        AppHost.until(() -> screen.findViewById(R.id.edit) != null);
        ((EditText) screen.findViewById(R.id.edit)).setText(text);
        Tap.click(screen.findViewById(R.id.textview_title_save));
        AppHost.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    /** The more menu of the song's row in a song menu. */
    private static MusicMoreActivity more(Activity menu, String song) throws Exception {
        View row = Tap.find(menu, song);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        Tap.click(row.findViewById(R.id.msuic_more_iv));
        return Tap.until(MusicMoreActivity.class);
    }

    @Test
    public void aMenuIsMadeEditedAndFilled() throws Exception {
        AppHost.logIn();
        HomeActivity home = AppHost.home();
        Activity channel = Tap.channel(home, "音乐");

        // a new menu: its name takes no @ or #
        ListBrowserActivity mine = Tap.tap(channel, "我的歌单", ListBrowserActivity.class);
        Tap.click(Tap.find(mine, "新建歌单"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.create_songlist_edit)).setText("跑#步");
        Tap.click(Tap.find(dialog, "确定"));
        Tap.toast("歌单标题支持汉字、字母、数字、字符，不支持@、#字符");
        ((EditText) dialog.findViewById(R.id.create_songlist_edit)).setText("跑步");
        Tap.click(Tap.find(dialog, "确定"));
        Tap.find(mine, "0首");

        // its page: the name, description and cover are edited there
        ListBrowserActivity menu = Tap.tap(mine, "跑步", ListBrowserActivity.class);
        Tap.find(menu, "歌单里还没有歌曲");
        Tap.click(menu.findViewById(R.id.imagebutton_edit));
        ListBrowserActivity details = Tap.until(ListBrowserActivity.class);
        edit(Tap.tap(details, "名称", ListBrowserActivity.class), "慢跑");
        Tap.find(details, "慢跑");
        edit(Tap.tap(details, "描述", ListBrowserActivity.class), "早上跑步听");
        Tap.find(details, "早上跑步听");
        ListBrowserActivity covers = Tap.tap(details, "更换封面", ListBrowserActivity.class);
        AppHost.until(() -> covers.findViewById(R.id.gridview_cover) != null
                && ((AdapterView<?>) covers.findViewById(R.id.gridview_cover)).getChildCount() > 1);
        Tap.click(((AdapterView<?>) covers.findViewById(R.id.gridview_cover)).getChildAt(1));
        Tap.click(covers.findViewById(R.id.textview_title_save));
        AppHost.until(covers::isFinishing);
        assertTrue(covers.isFinishing());
        Tap.back(details);
        Tap.find(menu, "早上跑步听");
        Tap.back(menu);

        // two songs of the editors' morning menu go in
        ListBrowserActivity morning = Tap.tap(Tap.tap(channel, "歌单", ListBrowserActivity.class), "早安歌单",
                ListBrowserActivity.class);
        for (String song : new String[] {"晨光小调", "城市夜行"}) {
            ListBrowserActivity menus = Tap.tap(more(morning, song), "加到歌单", ListBrowserActivity.class);
            Tap.click(Tap.find(menus, "慢跑"));
            AppHost.until(menus::isFinishing);
            Tap.toast("已添加到歌单：慢跑");
        }
        Tap.back(morning);

        // one comes out again, from its row's more menu on my menu's page
        menu = Tap.tap(Tap.tap(channel, "我的歌单", ListBrowserActivity.class), "慢跑", ListBrowserActivity.class);
        Tap.find(menu, "顺序播放(共2首)");
        MusicMoreActivity more = more(menu, "晨光小调");
        Tap.tap(more, "删除");
        Tap.find(menu, "顺序播放(共1首)");
        Tap.find(menu, "城市夜行");
        for (int i = 0; i < menu.getListAdapter().getCount(); i++) {
            Object row = menu.getListAdapter().getItem(i);
            assertTrue(!(row instanceof MusicPlayListDetailListItem) || "m1003".equals(((MusicPlayListDetailListItem) row).getItemId()));
        }
        Tap.back(menu);
        Tap.find(Tap.tap(channel, "我的歌单", ListBrowserActivity.class), "1首");
    }
}
