package cn.zendarel.miguhui.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.zendarel.miguhui.app.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;
import stubs.server.PushRequests;

/** Statistics job: an event is stored while there is no server to take it, then reported to the server, which keeps it. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        server.start(0);
        PushRequests.clearReceived();
        // MiguApplication reads its service address from here before the bundled one
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "channel.xml").toPath(),
                ("<config><ppsbaseaddr>" + server.ppsBaseAddress() + "</ppsbaseaddr></config>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventIsStoredThenReportedToTheServer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AspireStatSdk.initSDK(app);

        // no collecting server known yet: the event waits in the database
        new MiguEvent.Builder(app).setEvent(16).setEventType(0).setObject("m1")
                .setTarget("miguhui://index").build().report();
        AppHost.until(() -> StatLogDBTool.queryStatLogCount(app, 0) == 1);
        assertEquals(1, StatLogDBTool.queryStatLogCount(app, 0));

        // the configuration names the server; what waited goes to it and leaves the database
        AspireStatSdk.startStatSDK(app);
        AppHost.until(() -> !PushRequests.received("uplog").isEmpty() && StatLogDBTool.queryStatLogCount(app, 0) == 0);
        assertEquals(0, StatLogDBTool.queryStatLogCount(app, 0));
        assertTrue(!PushRequests.received("uplog").isEmpty());
        assertEquals("gzip", PushRequests.received("uplog").get(0).fields.get("encoding"));
    }
}
