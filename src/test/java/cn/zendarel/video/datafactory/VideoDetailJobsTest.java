package cn.zendarel.video.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.launcher.VideoDetailLauncher;
import cn.zendarel.video.itemdata.VideoChapterGroupListItemDataV1;
import cn.zendarel.video.itemdata.VideoDetailItemData;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/** Issue 10, job 2: a video's detail page (videodetail) with its episodes. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailJobsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        // the stand-in server, channel.xml pointing at it, and the music service bound as the host does
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theDetailShowsTheVideoAndItsEpisodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new VideoDetailLauncher(app).getLaunchIntent(null,
                server.ppsBaseAddress() + "?requestid=videodetail_v1&contentid=vi001", null, false);
        ListBrowserActivity page = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();

        long end = System.currentTimeMillis() + 15000;
        while (page.getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        VideoDetailItemData detail = null;
        VideoChapterGroupListItemDataV1 episodes = null;
        for (int i = 0; i < page.getItemCount(); i++) {
            if (page.getItem(i) instanceof VideoDetailItemData) {
                detail = (VideoDetailItemData) page.getItem(i);
            } else if (page.getItem(i) instanceof VideoChapterGroupListItemDataV1) {
                episodes = (VideoChapterGroupListItemDataV1) page.getItem(i);
            }
        }
        assertTrue("detail", detail != null);
        assertTrue("episodes", episodes != null);
        assertEquals("长街", ((VideoDetailDataFactory) page.getListDataFactory()).getDetailData().contentname);
    }
}
