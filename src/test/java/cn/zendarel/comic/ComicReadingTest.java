package cn.zendarel.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.cartoon.CartoonDetailTest;
import cn.zendarel.comic.control.SettingInfo;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * Reading a comic (comic_plugin) from its detail, opened from home: pages
 * forward and back, the next chapter from the menu, the reading settings, the position kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicReadingTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitForPages(ComicActivity a, String chapterName) throws InterruptedException {
        TextView title = (TextView) a.findViewById(R.id.mtitlename);
        AppHost.until(() -> a.getPageCount() > 0 && chapterName.equals(title.getText().toString()));
        assertTrue("pages loaded", a.getPageCount() > 0);
        assertEquals(chapterName, title.getText().toString());
    }

    private static void tap(ComicActivity a, float xPart) {
        long t = SystemClock.uptimeMillis();
        float x = a.findViewById(R.id.cartoon_layout).getWidth() * xPart;
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 100, 0));
    }

    @Test
    public void readsPagesChaptersSettingsAndKeepsThePosition() throws Exception {
        // 少年与猫's detail, from home's 漫画精选, and its button to read
        ListBrowserActivity detail = CartoonDetailTest.detail("漫画精选", "少年与猫");
        ComicActivity a = Tap.tap(detail, "开始阅读", ComicActivity.class);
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
        ComicSettingActivity s = Tap.tap(a, a.findViewById(R.id.mmep_setting_layout));
        boolean fanye = SettingInfo.getFanye(s);
        s.findViewById(cn.zendarel.comic.R.id.fanyelayout).performClick();
        assertEquals(!fanye, SettingInfo.getFanye(s));

        // the user leaves the settings and the reader; the page reached is where the comic opens again
        Tap.back(s);
        Tap.back(a);
        Tap.click(detail.findViewById(R.id.watchnow));
        ComicActivity again = Tap.until(ComicActivity.class);
        waitForPages(again, "第1话");
        assertEquals(2, again.getCurrentPage());

        // next chapter from the menu
        again.displayMenu();
        again.findViewById(R.id.mmep_next_chapter).performClick();
        waitForPages(again, "第2话");
        assertEquals(1, again.getCurrentPage());
    }

    @Test
    public void brightnessDraggedToItsEndIsKeptAtTheFloorOnLeavingTheSettings() throws Exception {
        ListBrowserActivity detail = CartoonDetailTest.detail("漫画精选", "少年与猫");
        ComicActivity a = Tap.tap(detail, "开始阅读", ComicActivity.class);
        waitForPages(a, "第1话");
        tap(a, 0.5f);
        ComicSettingActivity s = Tap.tap(a, a.findViewById(R.id.mmep_setting_layout));

        // the brightness bar dragged to its left end, then the settings left with the back key: the reader keeps 30 of 255
        Tap.touch(s.findViewById(cn.zendarel.comic.R.id.seekBar_setBrightness));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.follow(s);
        assertEquals("30", SettingInfo.getLight(a));
    }
}
