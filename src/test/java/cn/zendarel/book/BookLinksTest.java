package cn.zendarel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.util.MittUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TabFrameActivity;
import elmero.uiframe.util.LaunchUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import stubs.server.ContentServer;

/** Job 1 of issue 8: the book channel, categories, lists, rank and authors open from the app's links. */
@RunWith(RobolectricTestRunner.class)
public class BookLinksTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
        MittUtil.signContract(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the link as the app does: the screen it starts. */
    private static android.app.Activity open(String link) {
        new LaunchUtil(RuntimeEnvironment.getApplication()).launchBrowser("", link, null, false);
        return started();
    }

    /** The screen the app has just started, set up. */
    private static android.app.Activity started() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the list screen until its list holds rows: the text each row shows. */
    private static String textOf(ListBrowserActivity activity) throws Exception {
        ListAdapter adapter = null;
        for (int i = 0; i < 200 && (adapter == null || adapter.getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            adapter = activity.getListAdapter();
            Thread.sleep(30);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, activity.getListView()), text);
        }
        return text.toString();
    }

    private static String textOf(String link) throws Exception {
        return textOf((ListBrowserActivity) open(link));
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), text);
            }
        } else if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void theChannelCategoriesListsRankAndAuthorsShowTheServersBooks() throws Exception {
        // the channel's entries are the book categories
        String channel = textOf("miguhui://bookindex?requestid=book_index_v2");
        assertTrue(channel, channel.contains("历史") && channel.contains("武侠"));
        String categories = textOf("miguhui://bookcategorys?requestid=bread_sort");
        assertTrue(categories, categories.contains("科幻") && categories.contains("都市"));

        // all books, those of one category, the "more" list and the rank
        String all = textOf("miguhui://booklist?requestid=booklist_v1");
        assertTrue(all, all.contains("山海旧事") && all.contains("剑影江湖"));
        String history = textOf("miguhui://bookcategorylist?requestid=booklist_v1&category=%E5%8E%86%E5%8F%B2");
        assertTrue(history, history.contains("山海旧事") && !history.contains("星河笔记"));
        String more = textOf("miguhui://book_more?requestid=booklist_v1&category=%E7%A7%91%E5%B9%BB");
        assertTrue(more, more.contains("星河笔记") && !more.contains("山海旧事"));
        String rank = textOf("miguhui://book_list?requestid=book_rank");
        assertTrue(rank, rank.indexOf("山海旧事") >= 0 && rank.indexOf("山海旧事") < rank.indexOf("剑影江湖"));

        // the authors, each opening their books (authorbooklist)
        ListBrowserActivity authorsPage = (ListBrowserActivity) open("miguhui://searchauthor?requestid=hotauthors_v1");
        String authors = textOf(authorsPage);
        assertTrue(authors, authors.contains("林远") && authors.contains("周沐"));
        View author = find(authorsPage.getListAdapter().getView(0, null, authorsPage.getListView()), "林远");
        author.performClick();
        String books = textOf((ListBrowserActivity) started());
        assertTrue(books, books.contains("山海旧事") && !books.contains("星河笔记"));
    }

    /** The cell of a grid row that shows the text. */
    private static View find(View view, String text) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View cell = adapter.getView(i, null, (ViewGroup) view);
                StringBuilder shown = new StringBuilder();
                collect(cell, shown);
                if (shown.toString().contains(text)) {
                    return cell;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = find(((ViewGroup) view).getChildAt(i), text);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    @Test
    public void theSubCategoryTabsOpenTheChosenCategorysBooks() throws Exception {
        TabFrameActivity tabs = (TabFrameActivity) open(
                "miguhui://booksubcatelist?requestid=bread_new_edition_compsort_info&category=%E6%AD%A6%E4%BE%A0");
        for (int i = 0; i < 200 && !"武侠".equals(tabs.getTabHost().getCurrentTabTag()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        // one tab a book category, the chosen one shown; a tab's page lists its category's books
        ShadowTabHost host = shadowOf(tabs.getTabHost());
        assertEquals("武侠", tabs.getTabHost().getCurrentTabTag());
        assertTrue(host.getSpecByTag("历史") != null && host.getSpecByTag("都市") != null);
        Intent page = shadowOf(host.getCurrentTabSpec()).getContentAsIntent();
        String books = textOf(Robolectric.buildActivity(ListBrowserActivity.class, page).setup().get());
        assertTrue(books, books.contains("剑影江湖") && !books.contains("山海旧事"));
    }
}
