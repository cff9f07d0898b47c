package cn.zendarel.miguhui.category.datafactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.category.itemdata.BookCategoryItemData;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Categories: the book categories come as one group after a spacer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookCategoryDataFactoryTest {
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
    public void theBookCategoriesComeAsOneGroup() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractListItemData> rows = new BookCategoryDataFactory(activity, null)
                .readItems(standIn.ask("requestid=bread_sort"));
        assertEquals(2, rows.size());
        assertEquals(BookCategoryItemData.class, rows.get(1).getClass());
    }
}
