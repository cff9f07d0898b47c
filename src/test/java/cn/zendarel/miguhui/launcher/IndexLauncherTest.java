package cn.zendarel.miguhui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.app.Tap;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** An index link's requestid chooses the home tab, as IndexLauncher says, and home opens it. */
@RunWith(RobolectricTestRunner.class)
public class IndexLauncherTest {

    private static int tabOf(String requestid) {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new IndexLauncher(app).getLaunchIntent("",
                "http://127.0.0.1:18080/t.do?requestid=" + requestid, null, false);
        // the app's task already holds the home screen, so no new one is opened
        assertNull(open);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(HomeActivity.CHANGE_TAB_INTENT, last.getAction());
        return last.getIntExtra("index", -1);
    }

    @Test
    public void theRequestidChoosesTheTab() {
        assertEquals(1, tabOf("ranklist_v2"));
        assertEquals(2, tabOf("game_index_v2"));
        assertEquals(3, tabOf("book_index_v2"));
        assertEquals(4, tabOf("video_index_v2"));
        assertEquals(5, tabOf("music_index_v2"));
        assertEquals(6, tabOf("cartoon_index_v2"));
        assertEquals(0, tabOf("miguhui_index_v5"));
    }

    /** Home switches to the tab that the broadcast names, as a tap on its nav bar does: the tab's screen opens inside home. */
    @Test
    public void homeSwitchesToTheChosenTab() throws Exception {
        ContentServer server = AppHost.start();
        try {
            HomeActivity home = AppHost.home();
            assertSame(home, AppHost.open(home, "miguhui://index?requestid=book_index_v2"));
            Activity books = home.getLocalActivityManager().getCurrentActivity();
            assertSame(home, books.getParent());
            assertEquals(View.GONE, home.findViewById(R.id.content).getVisibility());
            Tap.find(books, "科幻");
        } finally {
            server.stop();
        }
    }
}
