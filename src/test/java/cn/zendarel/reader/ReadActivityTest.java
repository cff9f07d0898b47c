package cn.zendarel.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.book.itemdata.BookChapterListItemData;
import cn.zendarel.book.itemdata.BookDetailItemData;
import cn.zendarel.book.itemdata.ReaderChapterItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.util.MittUtil;
import cn.zendarel.reader.provider.BookChapterDB;

import java.lang.reflect.Field;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.cypher.CryptSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import reader.framework.control.ReaderMenu;
import reader.framework.control.SkinManager;
import stubs.server.ContentServer;

/**
 * Jobs 3 and 4 of issue 8: a chapter chosen in the book's table of contents opens in the reader
 * (through the order reply and the book_play link); its pages, next chapter, font size, skins and
 * the place read; a bookmark added while reading is listed (book_mark) and opens the reader there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    private ContentServer server;
    private Application app;
    private ActivityController<ReadActivity> shown;

    @Before
    public void start() throws Exception {
        // BookChapterDB keeps the application of its first caller, and each test has its own.
        Field instance = BookChapterDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        MittUtil.signContract(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(30);
    }

    /** The next screen the app starts, once it has (the reader's first-use guide aside). */
    private Intent nextStarted() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            idle();
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && GuideActivity.class.getName().equals(intent.getComponent().getClassName())) {
                intent = null;
            }
        }
        assertNotNull("no screen started", intent);
        return intent;
    }

    private static ListAdapter rows(ListBrowserActivity list) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getListAdapter() == null || list.getListAdapter().getCount() == 0); i++) {
            idle();
        }
        return list.getListAdapter();
    }

    private ReadActivity reader(Intent intent) throws InterruptedException {
        shown = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        return waitForText(shown.get(), "");
    }

    private static ReadActivity waitForText(ReadActivity reader, String part) throws InterruptedException {
        for (int i = 0; i < 200 && (!reader.getPageFactory().getComplete() || reader.getCurPageText().isEmpty()
                || !reader.getCurPageText().contains(part)); i++) {
            idle();
        }
        return reader;
    }

    /**
     * The book's page (bookdetail), its table of contents, and the reader opened from its first
     * chapter through the order screen.
     */
    private ReadActivity openFirstChapter() throws InterruptedException {
        ListBrowserActivity book = openDetail();
        ListAdapter rows = rows(book);
        View directory = null;
        for (int i = 0; i < rows.getCount() && directory == null; i++) {
            if (rows.getItem(i) instanceof BookChapterListItemData) {
                directory = rows.getView(i, null, book.getListView()).findViewById(R.id.relativelayout_viewdirectory);
            }
        }
        directory.performClick();
        Intent toc = nextStarted();
        ListBrowserActivity chapters = Robolectric.buildActivity(listScreen(toc), toc).setup().get();
        ListAdapter adapter = rows(chapters);
        assertTrue(adapter.getItem(0) instanceof ReaderChapterItemData);
        View first = adapter.getView(0, null, chapters.getListView());
        assertEquals("第一章 渡口", ((TextView) first.findViewById(R.id.bookdetailchaptername)).getText().toString());
        first.findViewById(R.id.chapterview).performClick();
        return throughOrder();
    }

    private ListBrowserActivity openDetail() throws InterruptedException {
        new LaunchUtil(app).launchBrowser("", "miguhui://bookdetail?requestid=bookdetail_v1&contentid=bo001", null, false);
        Intent detail = nextStarted();
        return Robolectric.buildActivity(listScreen(detail), detail).setup().get();
    }

    /** The order screen asks the stand-in, which finds the chapter free and hands on its text. */
    private ReadActivity throughOrder() throws InterruptedException {
        Intent order = nextStarted();
        Robolectric.buildActivity(listScreen(order), order).setup();
        return reader(nextStarted());
    }

    private static Class<? extends ListBrowserActivity> listScreen(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(ListBrowserActivity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The page shown after a turn, once it shows. */
    private static String turned(ReadActivity reader, boolean forward) throws InterruptedException {
        String before = reader.getCurPageText();
        if (forward) {
            reader.nextPage();
        } else {
            reader.prePage();
        }
        for (int i = 0; i < 100 && before.equals(reader.getCurPageText()); i++) {
            idle();
        }
        return reader.getCurPageText();
    }

    private static int textColor(ReadActivity reader) throws Exception {
        Field color = reader.framework.control.BookPageFactory1.class.getDeclaredField("m_textColor");
        color.setAccessible(true);
        return color.getInt(reader.getPageFactory());
    }

    @Test
    public void aChapterPagesTurnsToTheNextChapterTakesFontAndSkinAndKeepsThePlace() throws Exception {
        ReadActivity reader = openFirstChapter();
        assertEquals("bo001_1", reader.getCurChapterInfo().mChapterId);
        String whole = reader.getCurPageText();
        assertTrue(whole, whole.contains("渡口"));

        // the largest font from the menu leaves less text on the page
        reader.displayMenu();
        ReaderMenu menu = (ReaderMenu) reader.getMenuBarManager();
        int size = reader.getPageFactory().m_fontSize;
        reader.findViewById(R.id.menu_setting).performClick();
        for (int i = 0; i < 10; i++) {
            reader.findViewById(R.id.fontsize_inc).performClick();
        }
        assertTrue(reader.getPageFactory().m_fontSize > size);
        assertEquals(reader.getPageFactory().m_fontSize, menu.getPrefFontSize());
        reader.hiddenMenu();
        String first = reader.getCurPageText();
        assertTrue(first, first.length() < whole.length() && whole.startsWith(first));

        // pages forward and back
        String second = turned(reader, true);
        assertTrue(second, !second.isEmpty() && whole.contains(second) && !first.equals(second));
        assertEquals(first, turned(reader, false));

        // a skin picked in the grid is the one the next reader starts with; the night skin toggles
        GridView skins = menu.getSkinUtility();
        skins.getAdapter().getView(1, null, skins).findViewById(R.id.skinicon).performClick();
        int skinColor = textColor(reader);
        String saved = CryptSharedPreferences.getDefaultSharedPreferences(reader).getString(SkinManager.sLastSkinItem, "");
        assertFalse(saved.isEmpty());
        reader.getSkinManager().ToggleDarkMode();
        assertTrue(reader.getSkinManager().IsDarkMode());
        reader.getSkinManager().ToggleDarkMode();
        assertFalse(reader.getSkinManager().IsDarkMode());
        assertEquals(saved, CryptSharedPreferences.getDefaultSharedPreferences(reader).getString(SkinManager.sLastSkinItem, ""));

        // the next chapter, fetched from the stand-in through its order link
        reader.displayMenu();
        for (int i = 0; i < 100 && !reader.getContentLoader().getIfNetChapterLoaded(); i++) {
            idle();
        }
        reader.findViewById(R.id.textviewNextPage).performClick();
        waitForText(reader, "樟木箱");
        assertEquals("bo001_2", reader.getCurChapterInfo().mChapterId);
        assertTrue(reader.getCurPageText(), reader.getCurPageText().contains("樟木箱"));

        // leaving the reader stores the place; the book's read button opens it there again
        turned(reader, true);
        int place = reader.getPageStartPosition();
        assertTrue(place > 0);
        String page = reader.getCurPageText();
        shown.pause().stop().destroy();
        ListBrowserActivity book = openDetail();
        ListAdapter rows = rows(book);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof BookDetailItemData) {
                rows.getView(i, null, book.getListView()).findViewById(R.id.watchnow).performClick();
            }
        }
        ReadActivity again = throughOrder();
        assertEquals("bo001_2", again.getCurChapterInfo().mChapterId);
        assertEquals(page, again.getCurPageText());
        assertEquals(skinColor, textColor(again));
    }

    @Test
    public void aBookmarkAddedWhileReadingIsListedAndOpensThereAgain() throws Exception {
        ReadActivity reader = openFirstChapter();
        reader.displayMenu();
        reader.findViewById(R.id.menu_setting).performClick();
        for (int i = 0; i < 10; i++) {
            reader.findViewById(R.id.fontsize_inc).performClick();
        }
        reader.hiddenMenu();
        String page = turned(reader, true);
        reader.displayMenu();
        reader.findViewById(R.id.addbookmark).performClick();
        shown.pause().stop().destroy();

        // my bookmarks (book_mark): the book, its chapter and the page's text
        new LaunchUtil(app).launchBrowser("", "miguhui://book_mark", null, false);
        Intent marks = nextStarted();
        ListBrowserActivity list = Robolectric.buildActivity(listScreen(marks), marks).setup().get();
        ListAdapter rows = rows(list);
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, list.getListView());
        assertEquals("第一章 渡口", ((TextView) row.findViewById(R.id.chaptername)).getText().toString());
        assertEquals(page.replace("\n", "").trim(), ((TextView) row.findViewById(R.id.intro)).getText().toString().trim());

        // opening it reads on from that page: the reader asks the book's chapter list, then the
        // chapter's order
        row.findViewById(R.id.contentbar).performClick();
        shown = Robolectric.buildActivity(ReadActivity.class, nextStarted()).setup();
        Intent order = nextStarted();
        Robolectric.buildActivity(listScreen(order), order).setup();
        ReadActivity again = waitForText(shown.get(), "");
        assertEquals("bo001_1", again.getCurChapterInfo().mChapterId);
        assertEquals(page, again.getCurPageText());
    }
}
