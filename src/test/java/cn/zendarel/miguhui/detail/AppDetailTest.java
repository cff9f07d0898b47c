package cn.zendarel.miguhui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.detail.itemdata.AppDetailEditorReviewItemData;
import cn.zendarel.miguhui.detail.itemdata.AppImagePreviewItem;

import elmero.download.DownloadService;
import elmero.download.db.DownloadDBTool;
import elmero.uiframe.activity.ListBrowserActivity;

import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** The app and game detail page (game_info), opened from home as a tap on a game there opens it. */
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
    public void theGameDetailShowsTheGameAndItsDownloadButtonFetchesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host binds the app's download service
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
        String link = server.ppsBaseAddress() + "?requestid=game_info&contentid=ga003";
        ListBrowserActivity page = GameBrowseTest.loaded(AppHost.open(AppHost.home(), link));

        assertEquals(View.VISIBLE, page.findViewById(R.id.header).getVisibility());
        assertEquals("塔防守卫", ((TextView) page.findViewById(R.id.name)).getText().toString());
        boolean pictures = false;
        boolean review = false;
        for (int i = 0; i < page.getItemCount(); i++) {
            pictures |= page.getItem(i) instanceof AppImagePreviewItem;
            review |= page.getItem(i) instanceof AppDetailEditorReviewItemData;
        }
        assertTrue("screenshots", pictures);
        assertTrue("editor's review", review);

        Matcher downurl = Pattern.compile("\"downurl\":\"([^\"]+)\"").matcher(
                new String(new URL(link).openStream().readAllBytes(), "UTF-8"));
        assertTrue(downurl.find());
        String file = downurl.group(1);
        page.findViewById(R.id.download_btn).performClick();
        ContentValues[] found = new ContentValues[1];
        AppHost.until(() -> {
            Uri[] uris = DownloadDBTool.queryByDownloadUrl(app, null, file);
            found[0] = uris == null ? null : DownloadDBTool.getContentValues(app, uris[0]);
            return found[0] != null && found[0].getAsInteger("state") == 4;
        });
        ContentValues task = found[0];
        assertEquals(4, (int) task.getAsInteger("state"));
        assertEquals(new File(task.getAsString("localfile")).length(), task.getAsLong("filelength").longValue());
    }
}
