package cn.zendarel.miguhui.customization.datafactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.customization.itemdata.CustomizationLabelsItem;
import cn.zendarel.miguhui.customization.itemdata.CustomizationThreeSquareColumnItem;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customization: the labels come as one picking row; the labels picked make the list, opened next time too. */
@RunWith(RobolectricTestRunner.class)
public class GetCustomizationLabelCreateFactroyTest {
    private static final String INDEX = "miguhui://customizationindex?requestid=label_list_v1";
    private BrowseStandIn host;

    @Before
    public void start() throws Exception {
        host = BrowseStandIn.host();
    }

    @After
    public void stop() {
        host.stop();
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
        ListBrowserActivity labels = BrowseStandIn.run(BrowseStandIn.launch(INDEX));
        List<Object> rows = BrowseStandIn.rows(labels, CustomizationLabelsItem.class, 1);
        assertEquals(1, rows.size());
        CustomizationLabelsItem item = (CustomizationLabelsItem) rows.get(0);
        // the user taps the label 历史 (the first category of stubs/data) and then "next"
        TextView label = find(labels.getWindow().getDecorView(), "历史");
        if (label == null) {
            // the row laid out as the list lays it out: its pager makes its pages then
            View row = item.getView(0, labels.getListView());
            row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 480, 800);
            label = find(row, "历史");
        }
        label.performClick();
        labels.findViewById(R.id.tv_next).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(CustomizationListCreateFactroy.class.getName(), next.getStringExtra("confactclass"));
        ListBrowserActivity list = BrowseStandIn.run(next);
        // the items of 历史, three to a row: one row
        assertEquals(1, BrowseStandIn.count(BrowseStandIn.rows(list, CustomizationThreeSquareColumnItem.class, 1),
                CustomizationThreeSquareColumnItem.class));
        // the labels are kept: the index now opens the list itself
        assertEquals(CustomizationListCreateFactroy.class.getName(),
                BrowseStandIn.launch(INDEX).getStringExtra("confactclass"));
    }
}
