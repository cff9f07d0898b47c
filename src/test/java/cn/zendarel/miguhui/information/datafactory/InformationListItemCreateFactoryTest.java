package cn.zendarel.miguhui.information.datafactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.information.itemdata.InfoNewsAndPicItem;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Information: a news tab lists its news, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class InformationListItemCreateFactoryTest {
    @Test
    public void aNewsTabListsTheNewsOfItsPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractListItemData> rows = new InformationListItemCreateFactory(activity)
                .readItems(BrowseStandIn.answer("requestid=infolist_v1&type=1"));
        // the first page of the hot tab: six pieces
        assertEquals(6, BrowseStandIn.count(rows, InfoNewsAndPicItem.class));
    }
}
