package cn.zendarel.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.zendarel.comic.control.SettingInfo;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import stubs.server.ContentServer;

/**
 * Job 3 of issue 11: reading a comic (comic_plugin) from the content stand-in server: pages
 * forward and back, the next chapter from the menu, the reading settings, the position kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicReadingTest {
    private ContentServer server;
    private ComicChapters chapters;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        InputStream in = new URL(server.ppsBaseAddress() + "?requestid=cartoontoc_v1&contentid=co001").openStream();
        chapters = new ComicChapters();
        new JsonObjectReader(in).readObject(chapters);
        in.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<ComicActivity> open(int chapter) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicActivity.class);
        intent.putExtras(ComicActivity.getCartoonBundle(chapters, chapters.items[chapter], null,
                chapters.items[chapter].downurl));
        return Robolectric.buildActivity(ComicActivity.class, intent).setup();
    }

    private static void waitForPages(ComicActivity a, String chapterName) throws InterruptedException {
        TextView title = (TextView) a.findViewById(R.id.mtitlename);
        for (int i = 0; i < 100 && !(a.getPageCount() > 0 && chapterName.equals(title.getText().toString())); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("pages loaded", a.getPageCount() > 0);
    }

    private static void tap(ComicActivity a, float xPart) {
        long t = SystemClock.uptimeMillis();
        float x = a.findViewById(R.id.cartoon_layout).getWidth() * xPart;
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 100, 0));
    }

    @Test
    public void readsPagesChaptersSettingsAndKeepsThePosition() throws Exception {
        assertEquals(3, chapters.items.length);
        ActivityController<ComicActivity> c = open(0);
        ComicActivity a = c.get();
        waitForPages(a, "第1话");
        assertEquals(3, a.getPageCount());
        assertEquals(1, a.getCurrentPage());
        TextView total = (TextView) a.findViewById(R.id.totalpage);

        tap(a, 0.9f);
        tap(a, 0.9f);
        assertEquals(3, a.getCurrentPage());
        assertEquals("3/3页", total.getText().toString());
        tap(a, 0.1f);
        assertEquals(2, a.getCurrentPage());

        // the menu (middle tap) opens the settings, whose choices are kept
        tap(a, 0.5f);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.mmep_setting_layout).getVisibility());
        a.findViewById(R.id.mmep_setting_layout).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(ComicSettingActivity.class.getName(), settings.getComponent().getClassName());
        ComicSettingActivity s = Robolectric.buildActivity(ComicSettingActivity.class, settings).setup().get();
        boolean fanye = SettingInfo.getFanye(s);
        s.findViewById(cn.zendarel.comic.R.id.fanyelayout).performClick();
        assertEquals(!fanye, SettingInfo.getFanye(s));

        // the page reached is where the chapter opens again
        c.pause().stop().destroy();
        ComicActivity again = open(0).get();
        waitForPages(again, "第1话");
        assertEquals(2, again.getCurrentPage());

        // next chapter from the menu
        again.displayMenu();
        again.findViewById(R.id.mmep_next_chapter).performClick();
        waitForPages(again, "第2话");
        assertEquals(1, again.getCurrentPage());
    }
}
