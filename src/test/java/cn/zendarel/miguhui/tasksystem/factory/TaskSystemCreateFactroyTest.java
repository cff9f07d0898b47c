package cn.zendarel.miguhui.tasksystem.factory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskSystmItem;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskTitileItem;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tasks: the task list shows each group's title and a row per task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskSystemCreateFactroyTest {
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
    public void theTasksShowUnderTheirGroupTitle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractListItemData> rows = new TaskSystemCreateFactroy(activity)
                .readItems(standIn.ask("requestid=get_task_v1"));
        int titles = 0;
        int tasks = 0;
        for (AbstractListItemData row : rows) {
            titles += row instanceof TaskTitileItem ? 1 : 0;
            tasks += row instanceof TaskSystmItem ? 1 : 0;
        }
        assertEquals(1, titles);
        // sign in, praise, share, use content
        assertEquals(4, tasks);
    }
}
