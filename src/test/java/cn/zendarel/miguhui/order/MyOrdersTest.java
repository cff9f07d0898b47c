package cn.zendarel.miguhui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;

import elmero.uiframe.activity.WapBrowserActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;
import stubs.server.PayRequests;

/**
 * 订购记录 on home's 我的 tab (miguhui://myorder_index) opens, for the logged-in
 * user, the order page of the pay stand-in in the app's web screen, which lists the items the
 * stand-in holds as bought.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.logIn();
    }

    @After
    public void tearDown() {
        PayRequests.clearPaid();
        server.stop();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** What the web view gets from its address, asked with its user agent (on one line, as HTTP takes it). */
    private static String fetch(WebView w) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(w).getLastLoadedUrl()).openConnection();
        c.setRequestProperty("User-Agent", w.getSettings().getUserAgentString().replace('\n', ' '));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void myOrdersListsTheItemsBought() throws Exception {
        PayRequests.setPaid("bo002");
        PayRequests.setPaid("vi002");
        Activity page = Tap.tap(Tap.channel(AppHost.home(), "我的"), "订购记录");
        assertEquals(WapBrowserActivity.class, page.getClass());
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = webView(page.getWindow().getDecorView());
        assertEquals(server.ppsBaseAddress() + "?requestid=mymigu_orderIndex", shadowOf(web).getLastLoadedUrl());
        String orders = fetch(web);
        assertTrue(orders, orders.contains("星河笔记 2.00元"));
        assertTrue(orders, orders.contains("追光者 5.00元"));
    }
}
