package cn.zendarel.miguhui.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.MiguApplication;
import elmero.uiframe.activity.WapBrowserActivity;
import elmero.util.Utils;

import org.robolectric.RuntimeEnvironment;

import stubs.server.Json;

/**
 * The in-app browser (miguhui://launchbrowser, opened from home): opens the page on 127.0.0.1 and gives its scripts
 * the app's bridge, whose calls answer from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MiguBrowserDecoratorTest {

    private BrowseStandIn host;

    @Before
    public void start() throws Exception {
        host = BrowseStandIn.host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void pageOpensAndItsScriptCallsReachTheBridge() throws Exception {
        WebView web = openPage();

        Object bridge = shadowOf(web).getJavascriptInterface("migu");
        Method call = bridge.getClass().getMethod("getAppVersion");
        assertTrue(call.isAnnotationPresent(JavascriptInterface.class));
        assertEquals(MiguApplication.getAppVersion(), call.invoke(bridge));
    }

    /** A page of the app's own host asks for the signed-in user's ticket; another host's gets its abort address. */
    @Test
    public void theLoginTicketGoesOnlyToTheAppsOwnHosts() throws Exception {
        host.server.register("sso_ruquest_token_v1", r -> Json.write(Json.obj("utoken", "tk1")));
        AppHost.logIn();
        Utils.syncWhiteAddrList(RuntimeEnvironment.getApplication(), new String[] { "127.0.0.1" });
        WebView web = openPage();
        Object bridge = shadowOf(web).getJavascriptInterface("migu");
        Method notify = bridge.getClass().getMethod("notifyUserLogin", String.class);

        notify.invoke(bridge, "{\"targeturl\":\"http://127.0.0.1/next\",\"aborturl\":\"http://127.0.0.1/abort\"}");
        AppHost.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/"));
        assertEquals("http://127.0.0.1/next?uToken=tk1", shadowOf(web).getLastLoadedUrl());

        notify.invoke(bridge, "{\"targeturl\":\"http://other.example/next\",\"aborturl\":\"http://other.example/abort\"}");
        AppHost.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("http://other.example/"));
        assertEquals("http://other.example/abort", shadowOf(web).getLastLoadedUrl());
    }

    /** Opens the stand-in's help page in the in-app browser from home; answers its web view. */
    private WebView openPage() throws Exception {
        String page = host.pps.replace("/t.do", "/h5/help.html");
        WapBrowserActivity browser = AppHost.open(AppHost.home(), "miguhui://launchbrowser?url=" + Uri.encode(page));
        AppHost.until(() -> loading(browser.getWindow().getDecorView(), page) != null);
        WebView web = loading(browser.getWindow().getDecorView(), page);
        assertNotNull("page not opened", web);
        return web;
    }

    private static WebView loading(View v, String url) {
        if (v instanceof WebView) {
            String last = shadowOf((WebView) v).getLastLoadedUrl();
            return last != null && last.startsWith(url) ? (WebView) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = loading(((ViewGroup) v).getChildAt(i), url);
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
