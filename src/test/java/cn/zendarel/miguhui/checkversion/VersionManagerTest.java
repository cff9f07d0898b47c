package cn.zendarel.miguhui.checkversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.app.Tap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import elmero.uiframe.activity.DialogDelegateActivity;
import stubs.server.ContentServer;

/**
 * "check for a new version" in the settings (from home's 我的) offers a newer version of the
 * server's data, and says so when the server has the running one.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
    private ContentServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the version, taps the settings' version check; gives the screen it opens, or null. */
    private Intent check(String serverVersion) throws Exception {
        File data = Files.createTempDirectory("data").toFile();
        Files.write(new File(data, "server.properties").toPath(),
                ("version.name=" + serverVersion + "\n").getBytes(StandardCharsets.UTF_8));
        // the server's sign-in part needs its keys
        File account = new File(data, "account");
        account.mkdir();
        for (File f : new File(ContentServer.DEFAULT_DATA, "account").listFiles()) {
            Files.copy(f.toPath(), new File(account, f.getName()).toPath());
        }
        server = new ContentServer(data);
        server.start(0);
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "channel.xml").toPath(),
                ("<config><ppsbaseaddr>" + server.ppsBaseAddress() + "</ppsbaseaddr></config>")
                        .getBytes(StandardCharsets.UTF_8));
        HomeActivity home = AppHost.home();
        Activity my = Tap.channel(home, "我的");
        Tap.find(my, "收藏");
        Activity settings = Tap.tap(my, my.findViewById(R.id.setting));
        Tap.find(settings, "检查新版本");
        Tap.click(settings.findViewById(R.id.ll_vercheck));
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        AppHost.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                || ShadowToast.getLatestToast() != null);
        assertTrue("no answer to the version check", next[0] != null || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    @Test
    public void aNewerVersionIsOfferedWithItsDownload() throws Exception {
        Intent offer = check("9.0.0.001");
        assertEquals(DialogDelegateActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("9.0.0.001", offer.getStringExtra("versionNo"));
        assertEquals(2, offer.getIntExtra("mustupgrade", 0));
        assertTrue(offer.getStringExtra("srcurl").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void theRunningVersionIsNotOffered() throws Exception {
        // the app names itself MIGUHUI3.0.0.005.01_Android
        assertNull(check("3.0.0.005.01"));
        assertEquals("已经是最新版本!", ShadowToast.getTextOfLatestToast());
    }
}
