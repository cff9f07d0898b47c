package cn.zendarel.miguhui.search.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.search.datamodule.SearchHistoryProvider;
import cn.zendarel.miguhui.search.datamodule.SearchProviderFiled;
import cn.zendarel.miguhui.search.itemdata.SearchResultAllItemData;
import cn.zendarel.miguhui.search.itemdata.SearchResultOrderItemData;
import cn.zendarel.miguhui.search.itemdata.SearchResultRecommentItemData;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search: an empty keyword refused, suggestions as one types, the results of a keyword by tab, the "nothing found" answer, and the keywords kept. */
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
    public void theSearchScreenRefusesAnEmptyKeywordAndSuggestsAsOneTypes() throws Exception {
        TabBrowserActivity screen = BrowseStandIn.run(AppSearchHomeFactory.getLaunchMeIntent(activity));
        AutoCompleteTextView text = (AutoCompleteTextView) screen.findViewById(R.id.searchText);
        screen.findViewById(R.id.searchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // refused: a toast, the hint turned red, no results
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Color.RED, text.getCurrentHintTextColor());
        text.setText("星河");
        int suggested = 0;
        for (int i = 0; i < 100 && suggested == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            for (int j = 0; text.getAdapter() != null && j < text.getAdapter().getCount(); j++) {
                suggested += text.getAdapter().getItem(j) instanceof SearchSuggestionJasonFactory.SuggestionItemView ? 1 : 0;
            }
        }
        // 星河笔记, the one item whose name holds the text
        assertEquals(1, suggested);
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
