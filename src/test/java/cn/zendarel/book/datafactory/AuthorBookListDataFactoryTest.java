package cn.zendarel.book.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import cn.zendarel.book.datamodule.Authors;
import cn.zendarel.book.itemdata.BookItemData;
import cn.zendarel.book.itemdata.HotAuthorItemData;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthorBookListDataFactoryTest {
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
    public void theAuthorsPageLinksEachAuthorToTheirBooks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<AbstractListItemData> rows = new AllBookAuthorDataFactory(activity, null)
                .readItems(standIn.ask("requestid=hotauthors_v1"));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0) instanceof HotAuthorItemData);

        Authors authors = new Authors();
        standIn.ask("requestid=hotauthors_v1").readObject(authors);
        Uri link = Uri.parse(authors.items[1].jumpurl);
        assertEquals("authorbooklist", link.getHost());

        List<AbstractListItemData> books = new AuthorBookListDataFactory(activity, null)
                .readItems(standIn.ask("requestid=" + link.getQueryParameter("requestid")
                        + "&contentId=" + link.getQueryParameter("contentId")));
        // the author's one book, then the end-of-list hint
        assertEquals(2, books.size());
        assertTrue(books.get(0) instanceof BookItemData);
    }
}
