package cn.zendarel.miguhui.wapmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zendarel.book.datafactory.BookDetailDataFactory;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.detail.GameBrowseTest;
import cn.zendarel.miguhui.splash.SplashActivity;
import elmero.portmonitor.PortMonMgr;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.IntentUtil;
import elmero.util.Utils;
import stubs.server.ContentServer;

/**
 * The wap monitor: the port that web pages call answers "moversion" with the app's identity and
 * opens the app, from its splash screen, on the link a "jump" order from another app's page names, a web
 * page only when it is of the app's own hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class WapStartHttpProxyHandlerTest {

    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        PortMonMgr.stopMonitor();
        server.stop();
    }

    @Test
    public void pagesGetTheAppIdentityAndJumpIntoTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        PortMonMgr.registerPortNumber(new int[]{port}, new WapStartHttpProxyHandler(app));
        PortMonMgr.registerOrderLauncher("jump", new JumpOrderLauncher());
        PortMonMgr.startMonitor(app);

        String version = get("http://127.0.0.1:" + port + "/moversion");
        assertTrue(version, version.startsWith("setmiguzoneversion({"));
        assertTrue(version, version.contains(MiguApplication.getAppName()));

        // the page is shown by the phone's browser, in its own task
        ActivityManager.RunningTaskInfo browserTask = new ActivityManager.RunningTaskInfo();
        browserTask.baseActivity = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        browserTask.topActivity = browserTask.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(browserTask));
        String link = "miguhui://bookdetail?requestid=bookdetail_v1&contentid=bo001";
        get("http://127.0.0.1:" + port + "/action=jump&url=" + URLEncoder.encode(link, "UTF-8"));
        AppHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("tagurl"));
        // the splash screen, then home, which opens the link
        ListBrowserActivity detail = GameBrowseTest.loaded(AppHost.follow(null));
        assertEquals(BookDetailDataFactory.class.getName(), IntentUtil.getContentFactoryClass(detail.getIntent()));
        assertTrue(IntentUtil.getContentUrl(detail.getIntent()).contains("contentid=bo001"));

        // a web page opens only when it is of the app's own hosts, named or in a launchbrowser link
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(browserTask));
        shadowOf(app).clearNextStartedActivities();
        Utils.syncWhiteAddrList(app, new String[] { "h5.example.com" });
        String other = "http://other.example/page";
        get("http://127.0.0.1:" + port + "/action=jump&url=" + URLEncoder.encode(other, "UTF-8"));
        get("http://127.0.0.1:" + port + "/action=jump&url="
                + URLEncoder.encode("miguhui://launchbrowser?url=" + URLEncoder.encode(other, "UTF-8"), "UTF-8"));
        assertNull(shadowOf(app).peekNextStartedActivity());
        String own = "http://h5.example.com/page";
        get("http://127.0.0.1:" + port + "/action=jump&url=" + URLEncoder.encode(own, "UTF-8"));
        AppHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(own, shadowOf(app).getNextStartedActivity().getStringExtra("tagurl"));
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setReadTimeout(5000);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
