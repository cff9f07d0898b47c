package cn.zendarel.miguhui.search.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.search.itemdata.SearchResultOrderItemData;
import cn.zendarel.miguhui.search.itemdata.SearchResultRecommentItemData;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

/**
 * Search, from home's search button: the word of home's search bar searched, a keyword's results tab by
 * tab, an empty keyword refused, suggestions as one types, "nothing found", and the keywords kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The search screen, as home's search button opens it. */
    private static TabBrowserActivity searchScreen() throws Exception {
        HomeActivity home = AppHost.home();
        return Tap.tap(home, home.findViewById(R.id.search_button));
    }

    /** The shown text view within v that shows the text, or null. */
    private static View showing(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = showing(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The results screen (the tabs of "all", games, video, ...) that the search screen shows, or null. */
    private static TabBrowserActivity results(TabBrowserActivity screen) {
        return (TabBrowserActivity) screen.getLocalActivityManager().getActivity(AppSearchHomeFactory.class.getName());
    }

    /** The list that the results' tab shows, or else the search screen's own page, once it shows the text. */
    private static ListBrowserActivity listShowing(TabBrowserActivity screen, String text) throws Exception {
        AppHost.until(() -> showing(list(screen).getWindow().getDecorView(), text) != null);
        assertNotNull(text + " shows", showing(list(screen).getWindow().getDecorView(), text));
        return list(screen);
    }

    private static ListBrowserActivity list(TabBrowserActivity screen) {
        TabBrowserActivity results = results(screen);
        return (ListBrowserActivity) (results != null ? results : screen).getCurrentActivity();
    }

    /** Types the keyword in the search box and taps search. */
    private static void search(TabBrowserActivity screen, String keyword) {
        ((TextView) screen.findViewById(R.id.searchText)).setText(keyword);
        Tap.click(screen.findViewById(R.id.searchButton));
    }

    @Test
    public void aKeywordListsItsResultsTabByTab() throws Exception {
        TabBrowserActivity screen = searchScreen();
        // home's search button searches the word its bar shows: a hot word, the name of an item
        String word = ((TextView) screen.findViewById(R.id.searchText)).getText().toString();
        listShowing(screen, word);
        // 星河笔记 is a book: "all" lists it under reading, and the reading tab lists it
        search(screen, "星河");
        listShowing(screen, "星河笔记");
        Tap.click(Tap.find(results(screen).getTabHost().getTabWidget(), "阅读"));
        listShowing(screen, "星河笔记");
        Tap.click(Tap.find(results(screen).getTabHost().getTabWidget(), "游戏"));
        listShowing(screen, "很抱歉,没有找到\"星河\"相关的游戏");
    }

    @Test
    public void aNewSearchFromTheResultsSaysWhatATabDoesNotFind() throws Exception {
        TabBrowserActivity screen = searchScreen();
        search(screen, "星河");
        Tap.click(Tap.find(results(screen).getTabHost().getTabWidget(), "阅读"));
        listShowing(screen, "星河笔记");
        // searched again on the results screen: the reading tab, which found something before, says it finds nothing now
        search(screen, "zzzz");
        listShowing(screen, "很抱歉,没有找到\"zzzz\"相关的阅读");
    }

    @Test
    public void nothingMatchingSaysSoAndRecommends() throws Exception {
        TabBrowserActivity screen = searchScreen();
        // a new search (the box emptied, which leaves the results): a results list that found
        // something before says no more that nothing is found (AppSearchAllDataFactory.isNoData)
        Tap.click(screen.findViewById(R.id.button_cleaner));
        search(screen, "zzzz");
        List<Object> rows = BrowseStandIn.rows(listShowing(screen, "很抱歉,没有找到\"zzzz\"相关的内容"));
        assertTrue(rows.get(0) instanceof SearchResultRecommentItemData);
        assertTrue(rows.size() > 1);
        for (Object row : rows.subList(1, rows.size())) {
            assertTrue(row instanceof SearchResultOrderItemData);
        }
    }

    @Test
    public void anEmptyKeywordIsRefusedAndSuggestionsComeAsOneTypes() throws Exception {
        TabBrowserActivity screen = searchScreen();
        AutoCompleteTextView text = (AutoCompleteTextView) screen.findViewById(R.id.searchText);
        // the cleaner empties the box and leaves the results
        Tap.click(screen.findViewById(R.id.button_cleaner));
        int toasts = ShadowToast.shownToastCount();
        Tap.click(screen.findViewById(R.id.searchButton));
        // refused: a toast, the hint turned red, no results
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(Color.RED, text.getCurrentHintTextColor());
        assertEquals(null, results(screen));
        text.setText("星河");
        AppHost.until(() -> suggested(text) > 0);
        // 星河笔记, the one item whose name holds the text
        assertEquals(1, suggested(text));
    }

    /** How many suggestions the search box lists. */
    private static int suggested(AutoCompleteTextView text) {
        int suggested = 0;
        for (int j = 0; text.getAdapter() != null && j < text.getAdapter().getCount(); j++) {
            suggested += text.getAdapter().getItem(j) instanceof SearchSuggestionJasonFactory.SuggestionItemView ? 1 : 0;
        }
        return suggested;
    }

    @Test
    public void aSearchedKeywordIsKeptInTheHistoryAndSearchedAgainFromIt() throws Exception {
        TabBrowserActivity screen = searchScreen();
        search(screen, "星河");
        listShowing(screen, "星河笔记");
        // back to the search screen's page: its history lists the keyword; a tap searches it again
        Tap.click(screen.findViewById(R.id.button_cleaner));
        Tap.click(Tap.find(listShowing(screen, "星河").getWindow().getDecorView(), "星河"));
        listShowing(screen, "星河笔记");
    }
}
