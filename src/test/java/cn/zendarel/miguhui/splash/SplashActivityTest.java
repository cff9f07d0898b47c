package cn.zendarel.miguhui.splash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.app.Tap;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** The start opens the index, listed from the content stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startsDownloadsAndOpensTheIndexListedFromTheServer() throws Exception {
        HomeActivity home = AppHost.home();
        List<String> services = new ArrayList<String>();
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains("elmero.download.DownloadService"));

        Tap.find(home, "精品书籍");
        Tap.find(home, "山海旧事");
    }
}
