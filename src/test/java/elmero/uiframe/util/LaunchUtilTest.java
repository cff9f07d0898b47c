package elmero.uiframe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/**
 * LaunchUtil reaches the app's BrowserLauncher through the manifest and routes each kind of link that
 * home's items hold:
 * a miguhui:// path and a requestid link to the activity their registered launcher names, a plain
 * http link to the browser activity, and nothing for a link no launcher takes.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchUtilTest {
    private static final String LIST = "elmero.uiframe.activity.ListBrowserActivity";
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What a tap on an item with the link starts from home. */
    private static Intent launch(HomeActivity home, String url) {
        new LaunchUtil(home).launchBrowser("title", url, null, false);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void routesEachKindOfLink() throws Exception {
        HomeActivity home = AppHost.home();
        Intent cs = launch(home, "miguhui://topiclist?contentid=12");
        assertNotNull("miguhui link not launched", cs);
        assertEquals(LIST, cs.getComponent().getClassName());
        assertEquals("cn.zendarel.miguhui.topic.datafactroy.TopicListCreateFactroy",
                IntentUtil.getContentFactoryClass(cs));
        assertTrue(IntentUtil.getContentUrl(cs).endsWith("?contentid=12"));

        Intent bs = launch(home, "http://127.0.0.1/pps?requestid=book_index_v2");
        assertNotNull("requestid link not launched", bs);
        assertEquals(LIST, bs.getComponent().getClassName());
        assertEquals("cn.zendarel.miguhui.channel.datafactory.BookChannelCreateFractory",
                IntentUtil.getContentFactoryClass(bs));

        Intent web = launch(home, "http://127.0.0.1/page.html");
        assertNotNull("http link not launched", web);
        assertEquals("elmero.uiframe.activity.WapBrowserActivity", web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page.html", IntentUtil.getContentUrl(web));

        assertNull("unknown miguhui path launched", launch(home, "miguhui://nosuchpage"));
    }

    @Test
    public void knowsWhichLinksTheClientTakes() {
        LaunchUtil util = new LaunchUtil(RuntimeEnvironment.getApplication());
        assertTrue(util.canLaunchWithClient("miguhui://topiclist"));
        assertTrue(util.canLaunchWithClient("http://127.0.0.1/pps?requestid=book_index_v2"));
        assertTrue(!util.canLaunchWithClient("http://127.0.0.1/page.html"));
        assertNotNull(util.getLaunchIntent("", "miguhui://topiclist", null, false));
    }
}
