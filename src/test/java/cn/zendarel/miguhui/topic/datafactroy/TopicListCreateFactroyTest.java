package cn.zendarel.miguhui.topic.datafactroy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.topic.itemdata.TopicListColumnItem;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Topics: a topic list shows a row per topic; other items are left out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TopicListCreateFactroyTest {
    private BrowseStandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new BrowseStandIn();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void aDiscoveryTopicShowsItsTopic() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractListItemData> rows = new TopicListCreateFactroy(activity)
                .readItems(standIn.ask("requestid=discovery_topic_v2&topicid=book"));
        assertEquals(1, rows.size());
        assertEquals(TopicListColumnItem.class, rows.get(0).getClass());
    }
}
