package cn.zendarel.book.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.book.itemdata.ReaderChapterItemData;
import cn.zendarel.miguhui.app.AppHost;

import elmero.uiframe.activity.ListBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BookDetailChapterFactoryTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theTableOfContentsListsEveryChapterOfTheBook() throws Exception {
        // home, the book 山海旧事 listed there, its table of contents
        ListBrowserActivity book = Tap.tap(AppHost.home(), "山海旧事", ListBrowserActivity.class);
        ListBrowserActivity toc = Tap.tap(book, "目录", ListBrowserActivity.class);
        assertTrue(toc.getListDataFactory() instanceof BookDetailChapterFactory);
        Tap.find(toc, "第三章 石桥");
        ListAdapter rows = toc.getListAdapter();
        int chapters = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof ReaderChapterItemData) {
                chapters++;
            }
        }
        assertEquals(3, chapters);
        assertTrue(rows.getItem(0) instanceof ReaderChapterItemData);
        assertEquals(3, toc.getListDataFactory().getPageInfo().totalRows);
    }
}
