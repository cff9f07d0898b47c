package cn.zendarel.video.datafactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.launcher.VideoListLauncher;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/** Issue 10, job 1: a list of videos (videolist), two to a row. */
@RunWith(RobolectricTestRunner.class)
public class VideoListJobsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        server.start(0);
        // MiguApplication reads its service address from here before the bundled one
        File cfg = new File(Environment.getExternalStorageDirectory(), "channel.xml");
        Files.write(cfg.toPath(), ("<config><ppsbaseaddr>" + server.ppsBaseAddress()
                + "</ppsbaseaddr></config>").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theVideosOfTheListComeTwoToARow() throws Exception {
        Intent intent = new VideoListLauncher(RuntimeEnvironment.getApplication()).getLaunchIntent(
                null, server.ppsBaseAddress() + "?requestid=videolist_v1", null, false);
        ListBrowserActivity page = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (page.getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        int rows = 0;
        for (int i = 0; i < page.getItemCount(); i++) {
            if (page.getItem(i) instanceof TwoColumnHorizontalItem) {
                rows++;
            }
        }
        // the four videos of stubs/data/items.tsv
        assertEquals(2, rows);
    }
}
