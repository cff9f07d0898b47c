package cn.zendarel.miguhui.customization.datafactory;

import static org.junit.Assert.assertEquals;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.customization.itemdata.CustomizationLabelsItem;
import cn.zendarel.miguhui.customization.itemdata.CustomizationThreeSquareColumnItem;
import cn.zendarel.miguhui.home.HomeActivity;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/**
 * Customization, opened from home: the labels come as one picking row; the labels picked make the
 * list, which the link opens next time too.
 */
@RunWith(RobolectricTestRunner.class)
public class GetCustomizationLabelCreateFactroyTest {
    private static final String INDEX = "miguhui://customizationindex?requestid=label_list_v1";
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
    public void theLabelsPickedMakeTheList() throws Exception {
        HomeActivity home = AppHost.home();
        ListBrowserActivity labels = AppHost.open(home, INDEX);
        List<Object> rows = BrowseStandIn.rows(labels, CustomizationLabelsItem.class, 1);
        assertEquals(1, rows.size());
        // the user taps the label 历史 (the first category of stubs/data), once it shows, and then "next"
        Tap.click(Tap.find(labels, "历史"));
        Tap.click(labels.findViewById(R.id.tv_next));
        ListBrowserActivity list = Tap.until(ListBrowserActivity.class);
        assertEquals(CustomizationListCreateFactroy.class.getName(), IntentUtil.getContentFactoryClass(list.getIntent()));
        // the items of 历史, three to a row: one row, shown
        assertEquals(1, BrowseStandIn.count(BrowseStandIn.rows(list, CustomizationThreeSquareColumnItem.class, 1),
                CustomizationThreeSquareColumnItem.class));
        AppHost.until(() -> list.getListView().getChildCount() > 0);
        BrowseStandIn.scrollToEnd(list.getListView());
        // the labels are kept: the index now opens the list itself
        assertEquals(CustomizationListCreateFactroy.class.getName(),
                IntentUtil.getContentFactoryClass(AppHost.open(home, INDEX).getIntent()));
    }
}
