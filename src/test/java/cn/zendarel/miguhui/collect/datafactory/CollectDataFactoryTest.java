package cn.zendarel.miguhui.collect.datafactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.collect.itemdata.CollectItemData;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My favourites: a book marked shows in the reading list; unmarked, it goes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollectDataFactoryTest {
    private BrowseStandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new BrowseStandIn();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private int favourites(CollectDataFactory factory) throws Exception {
        int n = 0;
        List<AbstractListItemData> rows = factory.readItems(standIn.ask("requestid=getfavor_v1&favortype=read"));
        for (AbstractListItemData row : rows) {
            n += row instanceof CollectItemData ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aMarkedBookIsListedUntilUnmarked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollectDataFactory factory = new CollectDataFactory(activity);
        factory.xtype = "read";
        assertEquals(0, favourites(factory));
        standIn.ask("requestid=markfavor_v1&favortype=read&contentid=bo001&status=1");
        assertEquals(1, favourites(factory));
        standIn.ask("requestid=markfavor_v1&favortype=read&contentid=bo001&status=0");
        assertEquals(0, favourites(factory));
    }
}
