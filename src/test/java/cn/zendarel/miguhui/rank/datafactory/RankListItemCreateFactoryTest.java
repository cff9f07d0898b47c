package cn.zendarel.miguhui.rank.datafactory;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.rank.itemdata.ComicRankItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.util.LaunchUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ranks: the rank tabs and a whole rank list show the stand-in's ranks in its order. */
@RunWith(RobolectricTestRunner.class)
public class RankListItemCreateFactoryTest {
    private BrowseStandIn host;

    @Before
    public void start() throws Exception {
        host = BrowseStandIn.host();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The comics (contentids) the list screen of the intent shows, once it shows min of them. */
    private static List<String> comics(Intent intent, int min) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Object row : BrowseStandIn.rows((ListBrowserActivity) BrowseStandIn.run(intent), ComicRankItemData.class,
                min)) {
            if (row instanceof ComicRankItemData) {
                ids.add(((ComicRankItemData) row).comicData.contentid);
            }
        }
        return ids;
    }

    @Test
    public void theRanksListTheComicsInTheStandInsOrder() throws Exception {
        LaunchUtil links = new LaunchUtil(RuntimeEnvironment.getApplication());
        // the comics of stubs/data/items.tsv, best (score, and count alike) first
        List<String> best = Arrays.asList("co001", "co002", "co003", "co004");
        // the comic tab of the rank screen: the hot and the popular rank, the top three of each
        TabBrowserActivity tabs = BrowseStandIn.run(links.getLaunchIntent("", "miguhui://rank", null, false));
        List<String> top = new ArrayList<String>(best.subList(0, 3));
        top.addAll(best.subList(0, 3));
        assertEquals(top, comics(BrowseStandIn.tab(tabs, 3), 6));
        // the whole hot rank of comics
        assertEquals(best, comics(links.getLaunchIntent("",
                "miguhui://ranklist?requestid=rankdetail_v1&ranktype=comic&rankid=hot", null, false), 4));
    }
}
