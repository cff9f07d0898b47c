package cn.zendarel.miguhui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.util.MittUtil;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.IntentUtil;

import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/**
 * The content stand-in server of stubs/ for the browse tests, started by AppHost for the whole app with
 * {@link #host()}, and what the browse tests read of the list screens they open.
 */
public final class BrowseStandIn {
    public final ContentServer server;
    public final String pps;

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

    /** Whether the list screen shows what the stand-in answers to the request, once it lists any. */
    public static boolean opens(ListBrowserActivity screen, String request) throws Exception {
        AppHost.until(() -> screen.getItemCount() > 0);
        return screen.getItemCount() > 0
                && IntentUtil.getContentUrl(screen.getIntent()).endsWith("?requestid=" + request);
    }
}
