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
        String page = host.pps.replace("/t.do", "/h5/help.html");
        WapBrowserActivity browser = AppHost.open(AppHost.home(), "miguhui://launchbrowser?url=" + Uri.encode(page));
        AppHost.until(() -> loading(browser.getWindow().getDecorView(), page) != null);
        WebView web = loading(browser.getWindow().getDecorView(), page);
        assertNotNull("page not opened", web);

        Object bridge = shadowOf(web).getJavascriptInterface("migu");
        Method call = bridge.getClass().getMethod("getAppVersion");
        assertTrue(call.isAnnotationPresent(JavascriptInterface.class));
        assertEquals(MiguApplication.getAppVersion(), call.invoke(bridge));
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
