package cn.zendarel.miguhui.tasksystem.factory;

import static org.junit.Assert.assertEquals;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskSystmItem;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskTitileItem;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tasks: the task screen shows each group's title and a row per task. */
@RunWith(RobolectricTestRunner.class)
public class TaskSystemCreateFactroyTest {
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
    public void theTasksShowUnderTheirGroupTitle() throws Exception {
        List<Object> rows = BrowseStandIn.rowsOf("miguhui://mytasksystem");
        assertEquals(rows.toString(), 1, BrowseStandIn.count(rows, TaskTitileItem.class));
        // sign in, praise, share, use content
        assertEquals(rows.toString(), 4, BrowseStandIn.count(rows, TaskSystmItem.class));
    }
}
