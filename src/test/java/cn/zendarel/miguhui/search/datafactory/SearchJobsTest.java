package cn.zendarel.miguhui.search.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.search.datamodule.SearchHistoryProvider;
import cn.zendarel.miguhui.search.datamodule.SearchProviderFiled;
import cn.zendarel.miguhui.search.itemdata.SearchResultAllItemData;
import cn.zendarel.miguhui.search.itemdata.SearchResultOrderItemData;
import cn.zendarel.miguhui.search.itemdata.SearchResultRecommentItemData;

import java.net.URLEncoder;
import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search: the results of a keyword by tab, the "nothing found" answer, and the keywords kept. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private BrowseStandIn standIn;
    private Activity activity;

    @Before
    public void start() throws Exception {
        standIn = BrowseStandIn.host();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private List<AbstractListItemData> search(String keyword) throws Exception {
        return new AppSearchAllDataFactory(activity).readItems(standIn.ask(
                "requestid=searchall_index_v1&xType=all&keyword=" + URLEncoder.encode(keyword, "UTF-8")));
    }

    @Test
    public void aKeywordListsItsResultsTabByTab() throws Exception {
        // 星河笔记 is a book: the reading tab holds it
        List<AbstractListItemData> rows = search("星河");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0) instanceof SearchResultAllItemData);
    }

    @Test
    public void nothingMatchingSaysSoAndRecommends() throws Exception {
        List<AbstractListItemData> rows = search("zzzz");
        assertTrue(rows.get(0) instanceof SearchResultRecommentItemData);
        assertTrue(rows.size() > 1);
        for (AbstractListItemData row : rows.subList(1, rows.size())) {
            assertTrue(row instanceof SearchResultOrderItemData);
        }
    }

    @Test
    public void aSearchedKeywordIsKeptInTheHistory() throws Exception {
        Robolectric.buildContentProvider(SearchHistoryProvider.class).create(
                SearchProviderFiled.AUTHORITY);
        assertFalse(String.valueOf(SearchSuggestionJasonFactory.getSearchHistory(activity)).contains("星河"));
        new SearchSuggestionJasonFactory(activity, "all").saveHistory("星河");
        assertEquals("星河", SearchSuggestionJasonFactory.getSearchHistory(activity).get(0));
    }
}
