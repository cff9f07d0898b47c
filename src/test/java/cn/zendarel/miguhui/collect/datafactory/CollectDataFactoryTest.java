package cn.zendarel.miguhui.collect.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.collect.itemdata.CollectItemData;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.subscribe.itemdata.LiveSubscribeDataItem;

import java.net.URL;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.video.db.VideoDBTool;
import elmero.video.db.VideoDbParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/**
 * Favourites, history and subscriptions, opened from home: an item added is listed; deleted on the
 * screen (or unsubscribed), it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectDataFactoryTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The rows of the type that the tab screen's tab shows, once there are min (or it has loaded, with
     * 0), the rows shown and scrolled through as a user looks at them.
     */
    private static int rows(TabBrowserActivity screen, Class<?> type, int min) throws Exception {
        ListBrowserActivity list = (ListBrowserActivity) screen.getCurrentActivity();
        int n = BrowseStandIn.count(BrowseStandIn.rows(list, type, min), type);
        if (n > 0) {
            AppHost.until(() -> list.getListView().getChildCount() > 0);
            BrowseStandIn.scrollToEnd(list.getListView());
        }
        return n;
    }

    @Test
    public void aMarkedBookIsListedUntilDeletedOnTheScreen() throws Exception {
        HomeActivity home = AppHost.home();
        // what a book's detail screen sends when one marks it a favourite
        new URL(server.ppsBaseAddress() + "?requestid=markfavor_v1&favortype=read&contentid=bo001&status=1")
                .openStream().close();
        TabBrowserActivity favourites = AppHost.open(home, "miguhui://myfavor");
        Tap.tap(favourites, "阅读");
        assertEquals(1, rows(favourites, CollectItemData.class, 1));
        // edit, pick the book, delete
        Tap.tap(favourites, "编辑");
        Tap.tap(favourites, "山海旧事");
        Tap.tap(favourites, "删除(1)");
        favourites = AppHost.open(home, "miguhui://myfavor");
        Tap.tap(favourites, "阅读");
        assertEquals(0, rows(favourites, CollectItemData.class, 0));
    }

    @Test
    public void aWatchedVideoIsInTheHistoryUntilDeletedOnTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = AppHost.home();
        // what the video player keeps of a programme watched while not signed in
        VideoDBTool.insertOrUpdateHistoryRecord(app, "anonymous", "vi001", "vi001", watched("anonymous"));
        // the history screen's first tab: videos
        TabBrowserActivity history = AppHost.open(home, "miguhui://myhistory");
        assertEquals(1, rows(history, CollectItemData.class, 1));
        Tap.tap(history, "编辑");
        Tap.tap(history, "全选");
        Tap.tap(history, "删除(1)");
        history = AppHost.open(home, "miguhui://myhistory");
        assertEquals(0, rows(history, CollectItemData.class, 0));
    }

    /** What the video player keeps of the programme vi001 watched by the user. */
    private static ContentValues watched(String user) {
        ContentValues cv = new ContentValues();
        cv.put("userid", user);
        cv.put("contentid", "vi001");
        cv.put("programid", "vi001");
        cv.put("name", "长街");
        cv.put("pos", "60");
        cv.put("total", "600");
        cv.put("lasttime", System.currentTimeMillis());
        return cv;
    }

    /** Whether the user's watched programme is flagged as reported to the server. */
    private static boolean reported(Application app, String user) {
        try (Cursor c = app.getContentResolver().query(VideoDbParams.VIDEO_HISTORY_URI, new String[] {"result"},
                "userid =? AND contentid =?", new String[] {user, "vi001"}, null)) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    @Test
    public void theHistoryOfEachSignedInUserIsReportedOnceTheAppStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the video player keeps of a programme watched by each of two users, not yet reported
        for (String user : new String[] {"13800138000", "13900139000"}) {
            ContentValues cv = watched(user);
            cv.put("result", 0);
            VideoDBTool.insertOrUpdateHistoryRecord(app, user, "vi001", "vi001", cv);
        }
        // home uploads what is waiting; the stand-in takes each user's report
        AppHost.home();
        AppHost.until(() -> reported(app, "13800138000") && reported(app, "13900139000"));
        assertTrue(reported(app, "13800138000"));
        assertTrue(reported(app, "13900139000"));
    }

    @Test
    public void aSubscribedProgrammeIsListedUntilUnsubscribed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = AppHost.home();
        ProgramItem programme = new ProgramItem();
        programme.programid = "p1";
        programme.contentid = "li001";
        programme.program = "evening news";
        programme.playbegintime = System.currentTimeMillis() + 3600000L;
        programme.playendtime = programme.playbegintime + 3600000L;
        LiveController.getInstance().SubscribeLiveProgram(app, programme);
        // the subscriptions screen's first tab: live programmes
        assertEquals(1, rows(AppHost.open(home, "miguhui://mysubscribecenter"), LiveSubscribeDataItem.class, 1));
        LiveController.getInstance().UnSubscribeLiveProgram(app, programme);
        assertEquals(0, rows(AppHost.open(home, "miguhui://mysubscribecenter"), LiveSubscribeDataItem.class, 0));
    }
}
