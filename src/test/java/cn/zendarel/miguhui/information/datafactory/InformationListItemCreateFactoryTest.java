package cn.zendarel.miguhui.information.datafactory;

import static org.junit.Assert.assertEquals;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.information.itemdata.InfoNewsAndPicItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Information: the news screen's first tab lists the stand-in's news, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class InformationListItemCreateFactoryTest {
    private BrowseStandIn host;

    @Before
    public void start() throws Exception {
        host = BrowseStandIn.host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theNewsScreenListsTheNews() throws Exception {
        TabBrowserActivity tabs = BrowseStandIn.run(BrowseStandIn.launch("miguhui://infoindex?requestid=infolist_v1"));
        // the hot tab's first page: six pieces
        List<Object> news = BrowseStandIn.rows((ListBrowserActivity) BrowseStandIn.run(BrowseStandIn.tab(tabs, 0)),
                InfoNewsAndPicItem.class, 6);
        assertEquals(news.toString(), 6, BrowseStandIn.count(news, InfoNewsAndPicItem.class));
    }
}
