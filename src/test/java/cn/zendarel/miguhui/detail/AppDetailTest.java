package cn.zendarel.miguhui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.detail.itemdata.AppDetailEditorReviewItemData;
import cn.zendarel.miguhui.detail.itemdata.AppImagePreviewItem;
import cn.zendarel.miguhui.home.HomeActivity;

import elmero.download.db.DownloadDBTool;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;

import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** A game's detail page (game_info), opened from home's 游戏 channel, and its download, then listed by the download manager. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {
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
    public void aGameDownloadedFromItsDetailPageIsListedAsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = AppHost.home();
        ListBrowserActivity page = GameBrowseTest.loaded(Tap.tap(Tap.channel(home, "游戏"), "消除乐园"));

        assertEquals(View.VISIBLE, page.findViewById(R.id.header).getVisibility());
        assertEquals("消除乐园", ((TextView) page.findViewById(R.id.name)).getText().toString());
        boolean pictures = false;
        boolean review = false;
        for (int i = 0; i < page.getItemCount(); i++) {
            pictures |= page.getItem(i) instanceof AppImagePreviewItem;
            review |= page.getItem(i) instanceof AppDetailEditorReviewItemData;
        }
        assertTrue("screenshots", pictures);
        assertTrue("editor's review", review);

        Tap.tap(page, "下载 ( 256K )");
        Tap.find(page, "安装");
        Matcher downurl = Pattern.compile("\"downurl\":\"([^\"]+)\"").matcher(new String(new URL(
                server.ppsBaseAddress() + "?requestid=game_info&contentid=ga001").openStream().readAllBytes(), "UTF-8"));
        assertTrue(downurl.find());
        ContentValues task = DownloadDBTool.getContentValues(app, DownloadDBTool.queryByDownloadUrl(app, null, downurl.group(1))[0]);
        assertEquals(4, (int) task.getAsInteger("state"));
        assertEquals(new File(task.getAsString("localfile")).length(), task.getAsLong("filelength").longValue());

        // 我的 -> 下载 on home: the download manager, its 已下载 tab
        Tap.back(page);
        TabBrowserActivity manager = Tap.tap(Tap.channel(home, "我的"), "下载");
        Tap.tap(manager, "已下载");
        Tap.find(Tap.shownIn(manager), "消除乐园");
    }
}
