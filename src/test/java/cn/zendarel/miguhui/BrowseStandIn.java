package cn.zendarel.miguhui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.util.MittUtil;

import com.android.json.stream.JsonObjectReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.LaunchUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/**
 * The content stand-in server of stubs/ for the browse tests: started on a free port, asked over HTTP;
 * or, with {@link #host()}, started by AppHost for the whole app, whose links the tests then open.
 */
public final class BrowseStandIn {
    private final ContentServer server;
    public final String pps;

    public BrowseStandIn() throws IOException {
        this(started(new ContentServer(new File("stubs/data"))));
    }

    private static ContentServer started(ContentServer s) throws IOException {
        s.start(0);
        return s;
    }

    private BrowseStandIn(ContentServer server) {
        this.server = server;
        this.pps = server.ppsBaseAddress();
    }

    /** The app's host (AppHost: server, channel.xml, music service) with the agreement signed, as a user would. */
    public static BrowseStandIn host() throws IOException {
        ContentServer s = AppHost.start();
        MittUtil.signContract(RuntimeEnvironment.getApplication());
        return new BrowseStandIn(s);
    }

    public void stop() {
        server.stop();
    }

    /** The reply to pps?query, as the app's JSON reader. */
    public JsonObjectReader ask(String query) throws IOException {
        InputStream in = new URL(pps + "?" + query).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new JsonObjectReader(new ByteArrayInputStream(out.toByteArray()), StandardCharsets.UTF_8.name());
    }

    /** The reply to pps?query of a stand-in started for this one question. */
    public static JsonObjectReader answer(String query) throws IOException {
        BrowseStandIn s = new BrowseStandIn();
        try {
            return s.ask(query);
        } finally {
            s.stop();
        }
    }

    /** Opens the link as the app does (LaunchUtil) and answers the intent of the screen it starts. */
    public static Intent launch(String link) {
        Application app = RuntimeEnvironment.getApplication();
        new LaunchUtil(app).launchBrowser("", link, null, false);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Creates, starts and resumes the screen of the intent. */
    public static <T extends Activity> T run(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until done holds, 15 s at most. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Creates the list screen of the intent and runs the main looper until it lists any item (15 s at most). */
    public static ListBrowserActivity open(Intent intent) throws Exception {
        ListBrowserActivity page = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
        until(() -> page.getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** How many items of the type the list screen of the app's link lists, once it has loaded. */
    public static int listed(String link, Class<?> type) throws Exception {
        return count(open(new LaunchUtil(RuntimeEnvironment.getApplication()).getLaunchIntent("", link, null, false)),
                type);
    }

    /** How many of the list screen's items are of the type. */
    public static int count(ListBrowserActivity page, Class<?> type) {
        int n = 0;
        for (int i = 0; i < page.getItemCount(); i++) {
            if (type.isInstance(page.getItem(i))) {
                n++;
            }
        }
        return n;
    }

    /** The rows of the list screen's list now. */
    public static List<Object> rows(ListBrowserActivity activity) {
        ListAdapter adapter = activity.getListAdapter();
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    /**
     * Runs the main looper, its clock going on, until the list holds at least min rows of the type
     * (6 s at most), scrolling the list to its end as a user would while it holds fewer; with min 0,
     * for the time a screen takes to load (40 rounds).
     */
    public static List<Object> rows(ListBrowserActivity activity, Class<?> type, int min) throws Exception {
        List<Object> rows = rows(activity);
        for (int i = 0; i < 200 && (count(rows, type) < min || (min == 0 && i < 40)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            rows = rows(activity);
            if (i % 25 == 24 && !rows.isEmpty()) {
                scrollToEnd(activity.getAbsListView());
            }
        }
        return rows;
    }

    /** Scrolls the list to its last row and lets it come to rest. */
    public static void scrollToEnd(AbsListView list) {
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(Math.max(1, list.getHeight()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        if (l != null) {
            l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    /** Opens the link and answers the rows of the list screen it starts, once it lists any. */
    public static List<Object> rowsOf(String link) throws Exception {
        return rows((ListBrowserActivity) run(launch(link)), Object.class, 1);
    }

    /** The intent of a tab of the tab screen, as its tab factory makes the tab (createTabCreateSpec). */
    public static Intent tab(TabBrowserActivity tabs, int index) throws Exception {
        for (Class<?> c = tabs.getTabCreateFactory().getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("createTabCreateSpec");
                m.setAccessible(true);
                return ((TabCreateSpec[]) m.invoke(tabs.getTabCreateFactory()))[index].mIntent;
            } catch (NoSuchMethodException e) {
                // the superclass's
            }
        }
        throw new NoSuchMethodException("createTabCreateSpec");
    }

    /** How many of the rows are of the type. */
    public static int count(List<?> rows, Class<?> type) {
        int n = 0;
        for (Object row : rows) {
            if (type.isInstance(row)) {
                n++;
            }
        }
        return n;
    }

    /** The view on show that shows the text, within v, or null. */
    static View showing(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = showing(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the view that shows the text on the screen (or on a screen it hosts), once it shows, as a finger does:
     * brought on screen, touched down and up at its centre through the window; answers the screen that then stays.
     */
    public static <T extends Activity> T tap(Activity screen, String text) throws Exception {
        AppHost.until(() -> showing(screen.getWindow().getDecorView(), text) != null);
        View v = showing(screen.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text + " on " + screen);
        }
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        return AppHost.follow(screen);
    }

    /** The screen that a screen hosting others (home's channels, a tab screen's tabs) shows now. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T shownIn(Activity host) {
        return (T) ((FrameActivityGroup) host).getLocalActivityManager().getCurrentActivity();
    }

    /** Whether the list screen shows what the stand-in answers to the request, once it lists any. */
    public static boolean opens(ListBrowserActivity screen, String request) throws Exception {
        AppHost.until(() -> screen.getItemCount() > 0);
        return screen.getItemCount() > 0
                && IntentUtil.getContentUrl(screen.getIntent()).endsWith("?requestid=" + request);
    }
}
