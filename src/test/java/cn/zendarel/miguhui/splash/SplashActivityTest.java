package cn.zendarel.miguhui.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.util.MittUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ContentServer;

/**
 * The first start asks for the user's agreement and, once agreed, opens the index, listed from the content
 * stand-in server.
 */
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
    public void asksForTheAgreementThenStartsDownloadsAndOpensTheIndexListedFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class))
                .setup().get();
        // nothing starts before the user agrees
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement != null && agreement.isShowing());
        assertFalse(startedServices(app).contains("elmero.download.DownloadService"));
        assertNull(shadowOf(app).getNextStartedActivity());

        Tap.click(Tap.find(agreement.getWindow().getDecorView(), "开始使用"));
        assertTrue(MittUtil.isContractSigned(app));
        HomeActivity home = AppHost.follow(splash);
        List<String> services = startedServices(app);
        assertTrue(services.toString(), services.contains("elmero.download.DownloadService"));

        Tap.find(home, "精品书籍");
        Tap.find(home, "山海旧事");
    }

    /** The services that the app started since last asked. */
    private static List<String> startedServices(Application app) {
        List<String> services = new ArrayList<String>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        return services;
    }
}
