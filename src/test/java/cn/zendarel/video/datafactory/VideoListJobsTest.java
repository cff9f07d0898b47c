package cn.zendarel.video.datafactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.launcher.VideoChannelLauncher;
import cn.zendarel.miguhui.launcher.VideoListLauncher;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/** Issue 10, job 1: the video channel (videoindex) and a list of videos (videolist), two to a row. */
@RunWith(RobolectricTestRunner.class)
public class VideoListJobsTest {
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

    /** Opens the page and counts its rows of two videos; -1 when it has no entries. */
    private int rowsOfTwo(Intent intent, boolean withEntries) throws Exception {
        ListBrowserActivity page = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (page.getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        int rows = 0;
        boolean entries = false;
        for (int i = 0; i < page.getItemCount(); i++) {
            if (page.getItem(i) instanceof TwoColumnHorizontalItem) {
                rows++;
            }
            entries |= page.getItem(i) instanceof EntryItem;
        }
        return entries == withEntries ? rows : -1;
    }

    @Test
    public void theVideosOfTheListComeTwoToARow() throws Exception {
        // the four videos of stubs/data/items.tsv
        assertEquals(2, rowsOfTwo(new VideoListLauncher(RuntimeEnvironment.getApplication()).getLaunchIntent(
                null, server.ppsBaseAddress() + "?requestid=videolist_v1", null, false), false));
    }

    @Test
    public void theVideoChannelShowsItsCategoriesAndTheVideosMostPlayed() throws Exception {
        assertEquals(2, rowsOfTwo(new VideoChannelLauncher(RuntimeEnvironment.getApplication()).getLaunchIntent(
                null, server.ppsBaseAddress() + "?requestid=video_index_v2", null, false), true));
    }
}
