package cn.zendarel.book.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zendarel.book.itemdata.ReaderChapterItemData;

import java.util.List;

import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookDetailChapterFactoryTest {
    private BookStandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new BookStandIn();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void theTableOfContentsListsEveryChapterOfTheBook() throws Exception {
        TitleBarActivity activity = Robolectric.buildActivity(TitleBarActivity.class).setup().get();
        BookDetailChapterFactory factory = new BookDetailChapterFactory(activity);

        List<AbstractListItemData> rows = factory.readItems(standIn.ask("requestid=booktoc_v1&contentid=bo001"));

        int chapters = 0;
        for (AbstractListItemData row : rows) {
            if (row instanceof ReaderChapterItemData) {
                chapters++;
            }
        }
        assertEquals(3, chapters);
        assertTrue(rows.get(0) instanceof ReaderChapterItemData);
        assertEquals(3, factory.getPageInfo().totalRows);
    }
}
