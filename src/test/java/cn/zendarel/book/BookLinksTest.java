package cn.zendarel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.util.MittUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TabFrameActivity;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;
import stubs.server.Request;

/**
 * From home: the book channel (its nav bar tab), and the categories, lists, rank,
 * authors and book pages that the app's links open.
 */
@RunWith(RobolectricTestRunner.class)
public class BookLinksTest {
    private ContentServer server;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
        MittUtil.signContract(RuntimeEnvironment.getApplication());
        home = AppHost.home();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the list screen until its list holds rows: the text each row shows. */
    private static String textOf(ListBrowserActivity activity) throws Exception {
        AppHost.until(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() > 0);
        ListAdapter adapter = activity.getListAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, activity.getListView()), text);
        }
        return text.toString();
    }

    /** The list a link opens from home, as a tap on an item with that link: the text each row shows. */
    private String textOf(String link) throws Exception {
        return textOf((ListBrowserActivity) AppHost.open(home, link));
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
        // the channel (书籍 on home's nav bar, shown in home): its entries are the book categories
        String channel = textOf(Tap.channel(home, "书籍"));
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
        ListBrowserActivity authorsPage = AppHost.open(home, "miguhui://searchauthor?requestid=hotauthors_v1");
        String authors = textOf(authorsPage);
        assertTrue(authors, authors.contains("林远") && authors.contains("周沐"));
        String books = textOf(Tap.tap(authorsPage, "林远", ListBrowserActivity.class));
        assertTrue(books, books.contains("山海旧事") && !books.contains("星河笔记"));
    }

    @Test
    public void theSubCategoryTabsOpenTheChosenCategorysBooks() throws Exception {
        TabFrameActivity tabs = AppHost.open(home,
                "miguhui://booksubcatelist?requestid=bread_new_edition_compsort_info&category=%E6%AD%A6%E4%BE%A0");
        AppHost.until(() -> "武侠".equals(tabs.getTabHost().getCurrentTabTag()));
        // one tab a book category, the chosen one shown; a tab's page lists its category's books
        assertEquals("武侠", tabs.getTabHost().getCurrentTabTag());
        Tap.find(tabs, "历史");
        Tap.find(tabs, "都市");
        String books = textOf(Tap.<ListBrowserActivity>shownIn(tabs));
        assertTrue(books, books.contains("剑影江湖") && !books.contains("山海旧事"));
    }

    @Test
    public void aBookPageWithANegativePriceShowsNoPrice() throws Exception {
        // the stand-in's page of 山海旧事, its price -1 (the app's own value for none)
        String detail = new String(new URL(server.ppsBaseAddress() + "?requestid=bookdetail_v1&contentid=bo001")
                .openStream().readAllBytes(), "UTF-8");
        server.register("bookdetail_v1", (Request r) -> detail.replaceFirst("\"price\":[^,}]*", "\"price\":-1"));
        ListBrowserActivity book = AppHost.open(home, "miguhui://bookdetail?requestid=bookdetail_v1&contentid=bo001");
        Tap.find(book, "作者：林远");
        TextView price = (TextView) book.findViewById(R.id.each_chapter_mon_text);
        assertEquals(price.getText().toString(), View.GONE, price.getVisibility());
    }

    @Test
    public void theBookRanksBannerOpensItsLink() throws Exception {
        // the stand-in's book rank, with a banner picture whose link is the comic 少年与猫
        String rank = new String(new URL(server.ppsBaseAddress() + "?requestid=book_rank")
                .openStream().readAllBytes(), "UTF-8");
        server.register("book_rank", (Request r) -> rank.replaceFirst("\\{", "{\"picurls\":[\"banner.png\"],"
                + "\"jumpurls\":[\"miguhui://comicdetail?requestid=cartoondetail_v1&contentid=co001\"],"));
        ListBrowserActivity page = AppHost.open(home, "miguhui://book_list?requestid=book_rank");
        AppHost.until(() -> page.getItemCount() > 0);
        // the banner is the list's first row
        ListBrowserActivity comic = Tap.tap(page, page.getAbsListView().getChildAt(0));
        assertTrue(BrowseStandIn.opens(comic, "cartoondetail_v1&contentid=co001"));
    }
}
