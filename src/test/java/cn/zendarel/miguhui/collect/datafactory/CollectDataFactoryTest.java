package cn.zendarel.miguhui.collect.datafactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;

import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.collect.itemdata.CollectItemData;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.subscribe.itemdata.LiveSubscribeDataItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.video.db.VideoDBTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites, history and subscriptions: an item added is listed; removed, it goes. */
@RunWith(RobolectricTestRunner.class)
public class CollectDataFactoryTest {
    private BrowseStandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = BrowseStandIn.host();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private int favourites(CollectDataFactory factory) throws Exception {
        int n = 0;
        List<AbstractListItemData> rows = factory.readItems(standIn.ask("requestid=getfavor_v1&favortype=read"));
        for (AbstractListItemData row : rows) {
            n += row instanceof CollectItemData ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aMarkedBookIsListedUntilUnmarked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollectDataFactory factory = new CollectDataFactory(activity);
        factory.xtype = "read";
        assertEquals(0, favourites(factory));
        // what a book's detail screen sends when one marks it a favourite, and unmarks it
        standIn.ask("requestid=markfavor_v1&favortype=read&contentid=bo001&status=1");
        assertEquals(1, favourites(factory));
        // the favourites screen's reading tab (CollectRefData.SEARCH_TYPES: video, comic, cartoon,
        // music, songmenu, read, live) lists it
        TabBrowserActivity tabs = BrowseStandIn.run(BrowseStandIn.launch("miguhui://myfavor"));
        ListBrowserActivity books = BrowseStandIn.run(BrowseStandIn.tab(tabs, 5));
        assertEquals(1, BrowseStandIn.count(BrowseStandIn.rows(books, CollectItemData.class, 1), CollectItemData.class));
        standIn.ask("requestid=markfavor_v1&favortype=read&contentid=bo001&status=0");
        assertEquals(0, favourites(factory));
    }

    /** The rows of the first tab (videos) of the history screen, opened anew. */
    private static int watched(int min) throws Exception {
        TabBrowserActivity tabs = BrowseStandIn.run(BrowseStandIn.launch("miguhui://myhistory"));
        ListBrowserActivity videos = BrowseStandIn.run(BrowseStandIn.tab(tabs, 0));
        return BrowseStandIn.count(BrowseStandIn.rows(videos, CollectItemData.class, min), CollectItemData.class);
    }

    @Test
    public void aWatchedVideoIsInTheHistoryUntilDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the video player keeps of a programme watched while not signed in
        ContentValues cv = new ContentValues();
        cv.put("userid", "anonymous");
        cv.put("contentid", "vi001");
        cv.put("programid", "vi001");
        cv.put("name", "video one");
        cv.put("pos", "60");
        cv.put("total", "600");
        cv.put("lasttime", System.currentTimeMillis());
        VideoDBTool.insertOrUpdateHistoryRecord(app, "anonymous", "vi001", "vi001", cv);
        assertEquals(1, watched(1));
        // the history screen's delete
        HistoryDBUtil.deleteHistoryDB(app, null, HistoryDBUtil.getHistoryDB4Local(app, null, "video"));
        assertEquals(0, watched(0));
    }

    /** The rows of the first tab (live programmes) of the subscriptions screen, opened anew. */
    private static int subscribed(int min) throws Exception {
        TabBrowserActivity tabs = BrowseStandIn.run(BrowseStandIn.launch("miguhui://mysubscribecenter"));
        ListBrowserActivity live = BrowseStandIn.run(BrowseStandIn.tab(tabs, 0));
        return BrowseStandIn.count(BrowseStandIn.rows(live, LiveSubscribeDataItem.class, min), LiveSubscribeDataItem.class);
    }

    @Test
    public void aSubscribedProgrammeIsListedUntilUnsubscribed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgramItem programme = new ProgramItem();
        programme.programid = "p1";
        programme.contentid = "li001";
        programme.program = "evening news";
        programme.playbegintime = System.currentTimeMillis() + 3600000L;
        programme.playendtime = programme.playbegintime + 3600000L;
        LiveController.getInstance().SubscribeLiveProgram(app, programme);
        assertEquals(1, subscribed(1));
        LiveController.getInstance().UnSubscribeLiveProgram(app, programme);
        assertEquals(0, subscribed(0));
    }
}
