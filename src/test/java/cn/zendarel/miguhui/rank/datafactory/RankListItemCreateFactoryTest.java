package cn.zendarel.miguhui.rank.datafactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.rank.itemdata.BookRankItemData;
import cn.zendarel.miguhui.rank.itemdata.RankTitleItem;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ranks: a rank tab shows each of its ranked lists, a title and its top three. */
@RunWith(RobolectricTestRunner.class)
public class RankListItemCreateFactoryTest {
    @Test
    public void theReadingTabShowsEachRankWithItsTopThree() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractListItemData> rows = new RankListItemCreateFactory(activity)
                .readItems(BrowseStandIn.answer("requestid=ranklist_v2&ranktype=read"));
        assertEquals(2, BrowseStandIn.count(rows, RankTitleItem.class));
        assertEquals(6, BrowseStandIn.count(rows, BookRankItemData.class));
    }
}
