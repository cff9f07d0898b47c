package cn.zendarel.live.datamodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zendarel.miguhui.push.db.PushDBTool;
import stubs.server.ContentServer;

/** Issue 10, job 4: the live channels from the service, and subscribing to a show not yet begun. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    private ContentServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        server.start(0);
        // MiguApplication reads its service address from here before the bundled one
        File cfg = new File(Environment.getExternalStorageDirectory(), "channel.xml");
        Files.write(cfg.toPath(), ("<config><ppsbaseaddr>" + server.ppsBaseAddress()
                + "</ppsbaseaddr></config>").getBytes(StandardCharsets.UTF_8));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    private LoadLiveDataResult[] loadChannels() throws Exception {
        final LoadLiveDataResult[] got = new LoadLiveDataResult[1];
        LiveController.getInstance().doGetLiveCategoryFromNet(app,
                new LiveController.ILoadLiveDataListener() {
                    @Override
                    public void onLoadSuccess(LoadLiveDataResult result) {
                        got[0] = result;
                    }

                    @Override
                    public void onLoadFailure(String retDesc) {
                    }
                });
        long end = System.currentTimeMillis() + 15000;
        while ((got[0] == null || LiveController.getInstance().getProgramItemArray("li002p", "li002") == null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    @Test
    public void theChannelsComeByCategoryWithTheirPrograms() throws Exception {
        LoadLiveDataResult result = loadChannels()[0];
        assertNotNull(result);
        LiveSubCategory sports = null;
        for (LiveCategory c : result.categories) {
            if ("体育".equals(c.catename)) {
                sports = c.subitems[0];
            }
        }
        assertEquals("体育频道", sports.subname);
        ProgramItem[] programs = LiveController.getInstance().getProgramItemArray("li002p", "li002");
        assertEquals(3, programs.length);
    }

    @Test
    public void aShowNotYetBegunCanBeSubscribedOncePerStartTime() throws Exception {
        loadChannels();
        LiveController live = LiveController.getInstance();
        ProgramItem coming = null;
        for (ProgramItem p : live.getProgramItemArray("li002p", "li002")) {
            if (p.playbegintime > System.currentTimeMillis()) {
                coming = p;
            }
        }
        assertNotNull(coming);
        assertTrue(live.SubscribeLiveProgram(app, coming));
        String user = live.getUser(app);
        assertEquals(1, PushDBTool.getLiveSubscribeCount(app, user));
        assertEquals(3, coming.state);

        // another show at the same time is refused, and the user is asked about the first one
        ProgramItem other = null;
        for (ProgramItem p : live.getProgramItemArray("li003p", "li003")) {
            if (p.playbegintime == coming.playbegintime) {
                other = p;
            }
        }
        assertFalse(live.SubscribeLiveProgram(app, other));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, PushDBTool.getLiveSubscribeCount(app, user));
    }
}
