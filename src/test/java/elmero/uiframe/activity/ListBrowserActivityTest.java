package elmero.uiframe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;

import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniformErrorHandler;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.uiframe.util.IntentUtil;

import stubs.server.ContentServer;

/**
 * A list opened from home the way a launcher opens it (URL and factory in the intent) loads the URL
 * through elmero.loader and shows the items its factory reads; an error the server reports goes to
 * the uniform error handler the intent names, with no items bound.
 */
@RunWith(RobolectricTestRunner.class)
public class ListBrowserActivityTest {
    private HttpServer server;
    private String base;
    private ContentServer app;

    public static class Page extends UniformErrorResponse {
        public String[] names;
    }

    static class NameItem extends AbstractListItemData {
        final Activity activity;
        final String name;

        NameItem(Activity activity, String name) {
            this.activity = activity;
            this.name = name;
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            TextView view = new TextView(activity);
            updateView(view, position, parent);
            return view;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            ((TextView) view).setText(name);
        }
    }

    public static class RecordingHandler implements UniformErrorHandler {
        static volatile String url;
        static volatile UniformErrorResponse error;

        public RecordingHandler(Context context) {
        }

        @Override
        public void handle(String requestUrl, UniformErrorResponse response) {
            url = requestUrl;
            error = response;
        }
    }

    public static class NamesFactory extends AbstractJsonListDataFactory {
        public NamesFactory(Activity activity, Collection data) {
            super(activity, data);
        }

        @Override
        public List<AbstractListItemData> readItems(JsonObjectReader json) throws Exception {
            Page page = new Page();
            json.readObject(page);
            List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
            if (page.names != null) {
                for (String name : page.names) {
                    items.add(new NameItem(mCallerActivity, name));
                }
            }
            return items;
        }
    }

    @Before
    public void setUp() throws Exception {
        RecordingHandler.error = null;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/names", "{\"names\":[\"one\",\"two\",\"three\"]}");
        serve("/fails", "{\"errorCode\":7,\"errorMessage\":\"down\",\"names\":[\"one\"]}");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = AppHost.start();
    }

    private void serve(String path, final String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        app.stop();
    }

    /** Opens the list from home, as an item's launcher does. */
    private ListBrowserActivity open(String path) throws Exception {
        HomeActivity home = AppHost.home();
        Intent intent = ListBrowserActivity.getLaunchMeIntent(home, null, base + path,
                NamesFactory.class.getName(), null);
        IntentUtil.setUniformErrHandler(intent, RecordingHandler.class.getName());
        home.startActivity(intent);
        return AppHost.follow(home);
    }

    /** Runs the main looper until the list holds count items, or the server reported an error. */
    private ListAdapter awaitItems(ListBrowserActivity activity, int count) throws Exception {
        AppHost.until(() -> RecordingHandler.error != null
                || activity.getListAdapter() != null && activity.getListAdapter().getCount() >= count);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getListAdapter();
    }

    @Test
    public void loadsTheFactoryUrlAndShowsItsItems() throws Exception {
        ListBrowserActivity activity = open("/names");

        ListAdapter adapter = awaitItems(activity, 3);
        assertTrue("no items bound", adapter != null && adapter.getCount() >= 3);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            View view = adapter.getView(i, null, activity.getListView());
            shown.add(((TextView) view).getText().toString());
        }
        assertEquals("[one, two, three]", shown.toString());
    }

    @Test
    public void aBackgroundRefreshEndsWhenItsPageComes() throws Exception {
        ListBrowserActivity activity = open("/names");
        int shown = awaitItems(activity, 3).getCount();

        activity.doRefreshBackground();
        AppHost.until(() -> !activity.isRefreshingBackground());
        assertFalse("background refresh never ended", activity.isRefreshingBackground());
        assertEquals(shown, activity.getListAdapter().getCount());
    }

    @Test
    public void aReportedServerErrorGoesToTheErrorHandler() throws Exception {
        ListBrowserActivity activity = open("/fails");

        ListAdapter adapter = awaitItems(activity, 1);
        assertNotNull("error not handed on", RecordingHandler.error);
        assertEquals(7, RecordingHandler.error.errorCode);
        assertEquals("down", RecordingHandler.error.errorMessage);
        assertEquals(base + "/fails", RecordingHandler.url);
        assertNull("items bound from an error answer", adapter);
    }
}
