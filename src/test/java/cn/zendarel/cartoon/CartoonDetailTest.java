package cn.zendarel.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.cartoon.itemdata.CartoonChapterGroupListemData;
import cn.zendarel.cartoon.itemdata.CartoonChapterGroupListemDataV1;
import cn.zendarel.cartoon.itemdata.CartoonDetailItemV1;
import cn.zendarel.comic.itemdata.ComicChapterGroupListemData;
import cn.zendarel.comic.itemdata.ComicDetailItemData;
import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.launcher.CartoonDetailLauncher;
import cn.zendarel.miguhui.launcher.ComicCatalogueLauncher;
import cn.zendarel.miguhui.launcher.ComicDetailLauncher;

import com.android.json.stream.JsonObjectReader;

import elmero.uiframe.activity.ListBrowserActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** Issue 11 job 2: the comic and cartoon detail (comicdetail, cartoondetail) and the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CartoonDetailTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    static ListBrowserActivity open(Intent intent, boolean draw) throws Exception {
        ListBrowserActivity page = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
        if (draw) {
            // the list lays out its items at once, as a screen draws before the network answers
            View root = page.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        BrowseStandIn.until(() -> page.getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void detailsShowTheWorkAndItsChaptersAndTheCatalogueListsThemAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ListBrowserActivity comic = open(new ComicDetailLauncher(app).getLaunchIntent(null,
                server.ppsBaseAddress() + "?requestid=cartoondetail_v1&contentid=co001", null, false), false);
        assertTrue(BrowseStandIn.count(comic, ComicDetailItemData.class) > 0);
        assertTrue(BrowseStandIn.count(comic, ComicChapterGroupListemData.class) > 0);
        ListBrowserActivity cartoon = open(new CartoonDetailLauncher(app).getLaunchIntent(null,
                server.ppsBaseAddress() + "?requestid=cartoondetail_v1&contentid=ca001", null, false), false);
        assertTrue(BrowseStandIn.count(cartoon, CartoonDetailItemV1.class) > 0);
        assertTrue(BrowseStandIn.count(cartoon, CartoonChapterGroupListemDataV1.class) > 0);

        // the catalogue of the cartoon the detail shows
        InputStream in = new URL(server.ppsBaseAddress() + "?requestid=cartoondetail_v1&contentid=ca001").openStream();
        CartoonDetail detail = new CartoonDetail();
        new JsonObjectReader(in).readObject(detail);
        in.close();
        ListBrowserActivity catalogue = open(new ComicCatalogueLauncher(app).getLaunchIntent(null, detail, false), true);
        assertTrue(catalogue.getItem(0) instanceof CartoonChapterGroupListemData);
        GridView grid = null;
        long end = System.currentTimeMillis() + 10000;
        while ((grid == null || grid.getVisibility() != View.VISIBLE) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            grid = (GridView) catalogue.getItem(0).getView(0, null).findViewById(R.id.gridview);
        }
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
    }
}
