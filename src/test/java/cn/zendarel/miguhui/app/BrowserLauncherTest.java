package cn.zendarel.miguhui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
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

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import stubs.server.ContentServer;

/** Job 3: the settings, about, screen guide and copyright links open their screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowserLauncherTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        MittUtil.signContract(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Makes the link's intent as the app's tab bar does (the router puts the content server's address
     * in place of the miguhui:// link) and starts the screen it names.
     */
    private static Activity open(String link, Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new LaunchUtil(app).getLaunchIntent("", link, null, false);
        assertEquals(link, screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the screen's list holds an item, and gives that item's view. */
    private static View firstItem(ListBrowserActivity screen) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = screen.getListAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                return adapter.getView(0, null, (ListView) screen.getListView());
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing listed");
    }

    private static String loaded(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void settingsAboutScreenGuideAndCopyrightOpenTheirScreens() throws Exception {
        List<String> setting = new ArrayList<String>();
        texts(firstItem((ListBrowserActivity) open("miguhui://setting", ListBrowserActivity.class)), setting);
        assertTrue(setting.toString(), setting.contains("检查新版本") && setting.contains("授权信息"));

        List<String> guide = new ArrayList<String>();
        texts(firstItem((ListBrowserActivity) open("miguhui://screenguide", ListBrowserActivity.class)), guide);
        assertTrue(guide.toString(), guide.contains(
                RuntimeEnvironment.getApplication().getString(R.string.screen_guide_text)));

        assertEquals("file:///android_asset/about.html",
                loaded(open("miguhui://about", WapBrowserActivity.class)));
        assertEquals("file:///android_asset/copyright.html",
                loaded(open("miguhui://copyright", WapBrowserActivity.class)));
    }
}
