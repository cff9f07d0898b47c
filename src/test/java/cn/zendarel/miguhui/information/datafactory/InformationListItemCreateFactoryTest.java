package cn.zendarel.miguhui.information.datafactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.information.itemdata.InfoNewsAndPicItem;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Information: a news tab lists its news, a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InformationListItemCreateFactoryTest {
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
    public void aNewsTabListsTheNewsOfItsPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractListItemData> rows = new InformationListItemCreateFactory(activity)
                .readItems(standIn.ask("requestid=infolist_v1&type=1"));
        int news = 0;
        for (AbstractListItemData row : rows) {
            news += row instanceof InfoNewsAndPicItem ? 1 : 0;
        }
        // the first page of the hot tab: six pieces
        assertEquals(6, news);
    }
}
