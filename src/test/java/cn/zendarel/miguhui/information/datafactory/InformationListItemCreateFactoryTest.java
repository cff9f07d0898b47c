package cn.zendarel.miguhui.information.datafactory;

import static org.junit.Assert.assertEquals;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.information.itemdata.InfoNewsAndPicItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/** Information, opened from home: the news screen's first tab lists the stand-in's news, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class InformationListItemCreateFactoryTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theNewsScreenListsTheNews() throws Exception {
        TabBrowserActivity tabs = AppHost.open(AppHost.home(), "miguhui://infoindex?requestid=infolist_v1");
        // the hot tab (the tabs come with the stand-in's answer): its first page, six pieces, shown;
        // scrolled to its end, the next six come
        AppHost.until(() -> tabs.getCurrentActivity() != null);
        ListBrowserActivity hot = (ListBrowserActivity) tabs.getCurrentActivity();
        List<Object> news = BrowseStandIn.rows(hot, InfoNewsAndPicItem.class, 6);
        assertEquals(news.toString(), 6, BrowseStandIn.count(news, InfoNewsAndPicItem.class));
        AppHost.until(() -> hot.getListView().getChildCount() > 0);
        news = BrowseStandIn.rows(hot, InfoNewsAndPicItem.class, 12);
        assertEquals(news.toString(), 12, BrowseStandIn.count(news, InfoNewsAndPicItem.class));
    }
}
