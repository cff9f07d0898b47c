package cn.zendarel.miguhui.tasksystem.factory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskSystmItem;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskTitileItem;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tasks: the task list shows each group's title and a row per task. */
@RunWith(RobolectricTestRunner.class)
public class TaskSystemCreateFactroyTest {
    @Test
    public void theTasksShowUnderTheirGroupTitle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractListItemData> rows = new TaskSystemCreateFactroy(activity)
                .readItems(BrowseStandIn.answer("requestid=get_task_v1"));
        assertEquals(1, BrowseStandIn.count(rows, TaskTitileItem.class));
        // sign in, praise, share, use content
        assertEquals(4, BrowseStandIn.count(rows, TaskSystmItem.class));
    }
}
