package cn.zendarel.miguhui.customization.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.customization.itemdata.CustomizationLabelsItem;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Customization: the labels one can choose come as one label-picking row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GetCustomizationLabelCreateFactroyTest {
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
    public void theLabelsComeAsOnePickingRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractListItemData> rows = new GetCustomizationLabelCreateFactroy(activity)
                .readItems(standIn.ask("requestid=label_list_v1"));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0) instanceof CustomizationLabelsItem);
    }
}
