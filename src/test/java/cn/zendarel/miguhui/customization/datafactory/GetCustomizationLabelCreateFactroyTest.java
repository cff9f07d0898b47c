package cn.zendarel.miguhui.customization.datafactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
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
import org.robolectric.RuntimeEnvironment;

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

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void theLabelsPickedMakeTheList() throws Exception {
        HomeActivity home = AppHost.home();
        ListBrowserActivity labels = AppHost.open(home, INDEX);
        List<Object> rows = BrowseStandIn.rows(labels, CustomizationLabelsItem.class, 1);
        assertEquals(1, rows.size());
        // the user taps the label 历史 (the first category of stubs/data), once it shows, and then "next"
        AppHost.until(() -> find(labels.getWindow().getDecorView(), "历史") != null);
        find(labels.getWindow().getDecorView(), "历史").performClick();
        labels.findViewById(R.id.tv_next).performClick();
        AppHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ListBrowserActivity list = AppHost.follow(labels);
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
