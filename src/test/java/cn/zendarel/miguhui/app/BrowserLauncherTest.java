package cn.zendarel.miguhui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.app.Tap;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import stubs.server.ContentServer;

/**
 * Settings (from 我的), about, copyright (from the settings) and the screen guide open their screens; an
 * https link with a dispatchUrl opens the client screen it names.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserLauncherTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String loaded(Activity screen) {
        assertEquals(WapBrowserActivity.class, screen.getClass());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void settingsAboutScreenGuideAndCopyrightOpenTheirScreens() throws Exception {
        HomeActivity home = AppHost.home();
        Activity my = Tap.channel(home, "我的");
        Tap.find(my, "收藏");
        ListBrowserActivity settings = Tap.tap(my, my.findViewById(R.id.setting));
        Tap.find(settings, "设置");
        Tap.find(settings, "检查新版本");
        assertEquals("file:///android_asset/copyright.html", loaded(Tap.tap(settings, "授权信息")));
        assertEquals("file:///android_asset/about.html", loaded(Tap.tap(my, "关于")));

        // no screen links the guide: its link's intent, as a tab bar makes one, opens from home (a tap's
        // launchBrowser hands a launcher of a link without a query no address)
        home.startActivity(new LaunchUtil(home).getLaunchIntent("", "miguhui://screenguide", null, false));
        Tap.find(AppHost.follow(home), home.getString(R.string.screen_guide_text));
    }

    @Test
    public void theDownloadCountDialogClosedWithoutAPickStaysOpenTheNextTimeForAPick() throws Exception {
        Activity my = Tap.channel(AppHost.home(), "我的");
        ListBrowserActivity settings = Tap.tap(my, my.findViewById(R.id.setting));
        Tap.tap(settings, "同时下载个数");
        Dialog counts = ShadowDialog.getLatestDialog();
        counts.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(counts.isShowing());

        Tap.tap(settings, "同时下载个数");
        Dialog again = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(again.isShowing());
        Tap.click(Tap.find(again.getWindow().getDecorView(), "3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(again.isShowing());
        assertEquals("3", ((TextView) settings.findViewById(R.id.textView_downcount)).getText().toString());
    }

    @Test
    public void anHttpsLinkWithADispatchUrlOpensTheClientScreen() throws Exception {
        // a page's https link that hands the app the screen to open in its dispatchUrl
        String link = server.ppsBaseAddress().replace("http:", "https:") + "?from=h5&dispatchUrl="
                + Uri.encode("miguhui://bookdetail?requestid=bookdetail_v1&contentid=ab001");
        Activity shown = AppHost.open(AppHost.home(), link);
        Tap.find(shown, "主播：沈听");
    }
}
