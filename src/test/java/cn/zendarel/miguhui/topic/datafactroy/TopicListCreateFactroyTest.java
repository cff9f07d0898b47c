package cn.zendarel.miguhui.topic.datafactroy;

import static org.junit.Assert.assertEquals;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.home.itemdata.BannnerWith4TopicItem;
import cn.zendarel.miguhui.topic.itemdata.TopicColumnItem;
import cn.zendarel.miguhui.topic.itemdata.TopicListColumnItem;
import cn.zendarel.miguhui.topic.itemdata.TopicTwoColumnHorizontalItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/** Topics and discovery, opened from home: the topic screens list a topic per kind; a discovery topic shows its own. */
@RunWith(RobolectricTestRunner.class)
public class TopicListCreateFactroyTest {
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
     * The rows of the list screen that the link opens from home, once it lists min of the type; the
     * screen shown and scrolled through to its end, as a user looks at it.
     */
    private static List<Object> rows(HomeActivity home, String link, Class<?> type, int min) throws Exception {
        ListBrowserActivity list = AppHost.open(home, link);
        List<Object> rows = BrowseStandIn.rows(list, type, min);
        AppHost.until(() -> list.getListView().getChildCount() > 0);
        BrowseStandIn.scrollToEnd(list.getListView());
        return rows;
    }

    @Test
    public void theTopicScreensListTheTopics() throws Exception {
        HomeActivity home = AppHost.home();
        // a topic per kind of stubs/data/items.tsv (ten): the three hottest one a row, all two a row
        for (String link : new String[] {"miguhui://topicindex?requestid=topicindex_v1",
                "miguhui://commomtopicindex?requestid=topicindex_v1"}) {
            List<Object> rows = rows(home, link, TopicTwoColumnHorizontalItem.class, 1);
            assertEquals(link + rows, 3, BrowseStandIn.count(rows, TopicColumnItem.class));
            assertEquals(link + rows, 5, BrowseStandIn.count(rows, TopicTwoColumnHorizontalItem.class));
        }
        // a tap on a topic (热门歌曲: the songs) opens its list
        ListBrowserActivity index = AppHost.open(home, "miguhui://topicindex?requestid=topicindex_v1");
        ListBrowserActivity songs = Tap.tap(index, "热门歌曲");
        Tap.find(songs, "晴天以后");
        // the list of all, six a page: both pages come
        List<Object> all = rows(home, "miguhui://topiclist?requestid=topiclist_v1", TopicListColumnItem.class, 10);
        assertEquals(10, BrowseStandIn.count(all, TopicListColumnItem.class));
    }

    @Test
    public void discoveryShowsItsPageAndADiscoveryTopicItsTopic() throws Exception {
        HomeActivity home = AppHost.home();
        for (String link : new String[] {"miguhui://discover", "miguhui://discoveryindex?requestid=discovery_index_v1"}) {
            List<Object> rows = rows(home, link, BannnerWith4TopicItem.class, 1);
            assertEquals(link + rows, 1, BrowseStandIn.count(rows, BannnerWith4TopicItem.class));
        }
        List<Object> topic = rows(home, "miguhui://discoverytopic?requestid=discovery_topic_v2&topicid=book",
                TopicListColumnItem.class, 1);
        assertEquals(topic.toString(), 1, BrowseStandIn.count(topic, TopicListColumnItem.class));
    }
}
