package cn.zendarel.miguhui.checkversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** Job 4: the version check offers a newer version of the server's data, not the same one. */
@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
    private ContentServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private VersionInfo check(String serverVersion) throws Exception {
        File data = Files.createTempDirectory("data").toFile();
        Files.write(new File(data, "server.properties").toPath(),
                ("version.name=" + serverVersion + "\n").getBytes(StandardCharsets.UTF_8));
        server = new ContentServer(data);
        server.start(0);
        Files.write(new File(Environment.getExternalStorageDirectory(), "channel.xml").toPath(),
                ("<config><ppsbaseaddr>" + server.ppsBaseAddress() + "</ppsbaseaddr></config>")
                        .getBytes(StandardCharsets.UTF_8));
        final AtomicReference<VersionInfo> got = new AtomicReference<VersionInfo>();
        Application app = RuntimeEnvironment.getApplication();
        new VersionManager(app).checkNewVersion(new VersionEventListener() {
            @Override
            public void onCheckNewVersionBegin() {
            }

            @Override
            public void onCheckNewVersionComplete(int result, VersionInfo info) {
                got.set(info);
            }
        });
        for (int i = 0; i < 100 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return got.get();
    }

    @Test
    public void aNewerVersionIsOfferedWithItsDownload() throws Exception {
        VersionInfo info = check("9.0.0.001");
        assertEquals(2, info.status);
        assertEquals("9.0.0.001", info.versionname);
        assertTrue(info.downloadurl.startsWith("http://127.0.0.1:"));
    }

    @Test
    public void theRunningVersionIsNotOffered() throws Exception {
        // the app names itself MIGUHUI3.0.0.005.01_Android
        VersionInfo info = check("3.0.0.005.01");
        assertEquals(1, info.status);
        assertEquals("", info.downloadurl);
    }
}
