package cn.zendarel.miguhui.topic.datafactroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.home.itemdata.BannnerWith4TopicItem;
import cn.zendarel.miguhui.topic.itemdata.TopicColumnItem;
import cn.zendarel.miguhui.topic.itemdata.TopicListColumnItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Topics and discovery: the topic screens list a topic per kind; a discovery topic shows its own. */
@RunWith(RobolectricTestRunner.class)
public class TopicListCreateFactroyTest {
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
    public void theTopicScreensListTheTopics() throws Exception {
        for (String link : new String[] {"miguhui://topicindex?requestid=topicindex_v1",
                "miguhui://commomtopicindex?requestid=topicindex_v1"}) {
            List<Object> rows = BrowseStandIn.rowsOf(link);
            assertTrue(link + rows, BrowseStandIn.count(rows, TopicColumnItem.class) > 0);
        }
        // a topic per kind of stubs/data/items.tsv (ten), six a page: both pages come
        ListBrowserActivity list = BrowseStandIn.run(BrowseStandIn.launch("miguhui://topiclist?requestid=topiclist_v1"));
        assertEquals(10, BrowseStandIn.count(BrowseStandIn.rows(list, TopicListColumnItem.class, 10),
                TopicListColumnItem.class));
    }

    @Test
    public void discoveryShowsItsPageAndADiscoveryTopicItsTopic() throws Exception {
        for (String link : new String[] {"miguhui://discover", "miguhui://discoveryindex?requestid=discovery_index_v1"}) {
            List<Object> rows = BrowseStandIn.rowsOf(link);
            assertEquals(link + rows, 1, BrowseStandIn.count(rows, BannnerWith4TopicItem.class));
        }
        List<Object> topic = BrowseStandIn.rowsOf("miguhui://discoverytopic?requestid=discovery_topic_v2&topicid=book");
        assertEquals(topic.toString(), 1, BrowseStandIn.count(topic, TopicListColumnItem.class));
    }
}
