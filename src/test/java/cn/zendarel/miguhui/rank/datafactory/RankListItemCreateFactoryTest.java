package cn.zendarel.miguhui.rank.datafactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.rank.itemdata.BookRankItemData;
import cn.zendarel.miguhui.rank.itemdata.RankTitleItem;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ranks: a rank tab shows each of its ranked lists, a title and its top three. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RankListItemCreateFactoryTest {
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
    public void theReadingTabShowsEachRankWithItsTopThree() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractListItemData> rows = new RankListItemCreateFactory(activity)
                .readItems(standIn.ask("requestid=ranklist_v2&ranktype=read"));
        int titles = 0;
        int books = 0;
        for (AbstractListItemData row : rows) {
            titles += row instanceof RankTitleItem ? 1 : 0;
            books += row instanceof BookRankItemData ? 1 : 0;
        }
        assertEquals(2, titles);
        assertEquals(6, books);
    }
}
