package cn.zendarel.miguhui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;

import elmero.uiframe.activity.TabBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/**
 * Home's tabs: 发现, 频道 and 我的 of its tab bar, and 排行 of its nav bar with the rank screen's own tab
 * bar, each open inside home with the stand-in's data; 首页 brings home's list back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity tab(HomeActivity home, String title, String shows) throws Exception {
        Activity screen = Tap.channel(home, title);
        assertSame(title, home, screen.getParent());
        Tap.find(screen, shows);
        return screen;
    }

    @Test
    public void eachTabOpensInsideHomeWithTheStandInsData() throws Exception {
        HomeActivity home = AppHost.home();
        tab(home, "发现", "山海旧事");
        // a page of home's list that comes in now (its load ends) stays behind the tab
        home.hideLoadingIndicator();
        assertEquals(View.GONE, home.findViewById(R.id.content).getVisibility());
        tab(home, "频道", "武侠");
        tab(home, "我的", "订购记录");
        Tap.tap(home, "首页");
        Tap.find(home, "精品书籍");
        assertEquals(View.VISIBLE, home.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.migu_home_fl_content).getVisibility());

        // 排行: the rank screen, its game tab first, then its music tab
        TabBrowserActivity rank = (TabBrowserActivity) tab(home, "排行", "游戏热门榜");
        Tap.find(rank, "消除乐园");
        Tap.tap(rank, "音乐");
        Tap.find(rank, "音乐热门榜");
        Tap.find(rank, "晴天以后");
    }
}
