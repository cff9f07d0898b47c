package cn.zendarel.miguhui.tasksystem.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskSystmItem;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskTitileItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/** Tasks, opened from home: the task screen shows each group's title and a row per task. */
@RunWith(RobolectricTestRunner.class)
public class TaskSystemCreateFactroyTest {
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
    public void theTasksShowUnderTheirGroupTitle() throws Exception {
        ListBrowserActivity tasks = AppHost.open(AppHost.home(), "miguhui://mytasksystem");
        List<Object> rows = BrowseStandIn.rows(tasks, TaskSystmItem.class, 1);
        AppHost.until(() -> tasks.getListView().getChildCount() > 0);
        BrowseStandIn.scrollToEnd(tasks.getListView());
        assertEquals(rows.toString(), 1, BrowseStandIn.count(rows, TaskTitileItem.class));
        // sign in, praise, share, use content
        assertEquals(rows.toString(), 4, BrowseStandIn.count(rows, TaskSystmItem.class));
    }

    @Test
    public void theTaskScreensTitleBarKeepsAHolderPushedOnIt() throws Exception {
        ListBrowserActivity tasks = AppHost.open(AppHost.home(), "miguhui://mytasksystem");
        ITitleBar bar = tasks.getTitleBar();
        TitleBarHolder holder = new TitleBarHolder();
        holder.mOwnerActivity = tasks;
        bar.pushTitleBarHolder(holder);
        assertSame(holder, bar.peekTitleBarHolder());
        assertSame(holder, bar.popTitleBarHolder());
        assertNull(bar.peekTitleBarHolder());
    }
}
