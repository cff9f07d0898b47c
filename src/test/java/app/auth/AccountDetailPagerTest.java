package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.zendarel.miguhui.app.AppHost;

import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshBase;
import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/**
 * The give records page shows the records of the reply, grouped by month; the record pages ask
 * each later page and a refresh with the start time they were loaded with.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailPagerTest {

    @Test
    public void giveRecordsReplyFillsThePageAndMarksMonthHeaders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountDetailPager pager = new AccountDetailPager(activity, "passid");
        String reply = "{\"code\":\"200\",\"message\":\"ok\",\"has_next_page\":\"1\",\"PresentDetail\":["
                + "{\"presentTime\":\"20240110120000\",\"count\":\"5\",\"companyID\":\"1\",\"isExpire\":\"0\",\"orderResult\":\"\"},"
                + "{\"presentTime\":\"20240105120000\",\"count\":\"3\",\"companyID\":\"1\",\"isExpire\":\"0\",\"orderResult\":\"1\"},"
                + "{\"presentTime\":\"20240102120000\",\"count\":\"2\",\"companyID\":\"1\",\"isExpire\":\"0\",\"orderResult\":\"1\"}]}";

        new GiveRecordHandler(pager).handleMessage(Message.obtain(null, 1, reply));

        assertEquals(3, pager.filteredRecords.size());
        assertEquals(3, pager.adapter.getCount());
        assertTrue(pager.filteredRecords.get(0).isExpireItem);
        // the first record after the expiring one opens its month; the next of that month doesn't
        assertTrue(pager.filteredRecords.get(1).tag);
        assertFalse(pager.filteredRecords.get(2).tag);
        assertEquals(View.GONE, pager.noDataLayout.getVisibility());
    }

    @Test
    public void laterPagesAndRefreshKeepTheStartTime() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        ContentServer server = AppHost.start();
        try {
            // the record queries ask the pay host without a requestid
            server.register(ContentServer.NO_REQUEST, r -> {
                asked.add(r.param("xml"));
                return "{\"code\":\"200\",\"message\":\"ok\",\"has_next_page\":\"1\",\"PresentDetail\":[],\"AccountDetail\":[]}";
            });
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SsoUtils.setUrlHost(activity, "http://127.0.0.1:" + server.port());

            AccountDetailPager give = new AccountDetailPager(activity, "passid");
            pullUpAndDown(give, new GiveRecordRefreshListener(give), asked);
            RechargeRecordPager recharge = new RechargeRecordPager(activity, "passid");
            pullUpAndDown(recharge, new RechargeRefreshListener(recharge), asked);
            SpendRecordFragment spend = new SpendRecordFragment(activity, "passid");
            pullUpAndDown(spend, new SpendRefreshListener(spend), asked);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRefusedLaterPageEndsItsLoadingAndIsAskedForAgain() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        ContentServer server = AppHost.start();
        try {
            // the first page; a later one refused by its code, then by the server (no answer)
            server.register(ContentServer.NO_REQUEST, r -> {
                asked.add(r.param("xml"));
                return asked.size() > 2 ? null : "{\"code\":\"" + (asked.size() == 1 ? "200" : "9001")
                        + "\",\"message\":\"\",\"has_next_page\":\"1\",\"PresentDetail\":[],\"AccountDetail\":[]}";
            });
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SsoUtils.setUrlHost(activity, "http://127.0.0.1:" + server.port());

            RechargeRecordPager recharge = new RechargeRecordPager(activity, "passid");
            pullUpRefused(recharge, recharge.pullListView, asked);
            SpendRecordFragment spend = new SpendRecordFragment(activity, "passid");
            pullUpRefused(spend, spend.pullRefreshListView, asked);
            AccountDetailPager give = new AccountDetailPager(activity, "passid");
            pullUpRefused(give, give.pullListView, asked);
        } finally {
            server.stop();
        }
    }

    /** Shows and loads the page, then pulls up at its end three times: each refused page ends its loading. */
    private static void pullUpRefused(BasePager pager, PullToRefreshListView list, List<String> asked) throws Exception {
        asked.clear();
        ((Activity) pager.context).setContentView(pager.view);
        boolean[] shown = new boolean[1];
        list.getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown[0] = true;
            }
        });
        pager.loadData("20151201000000");
        AppHost.until(() -> shown[0]);
        for (int i = 2; i <= 4; i++) {
            int n = i;
            list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            AppHost.until(() -> asked.size() == n && list.getFooterLoadingLayout().getText().length() == 0);
            assertTrue(asked.get(n - 1), asked.get(n - 1).contains("<pageNo>2</pageNo>"));
        }
    }

    /** Loads the page with MyMiGuActivity's start time, then pulls up and down. */
    private static void pullUpAndDown(BasePager pager, PullToRefreshBase.OnRefreshListener<ListView> pull,
                                      List<String> asked) throws Exception {
        asked.clear();
        pager.loadData("20151201000000");
        AppHost.until(() -> asked.size() == 1);
        pull.onPullUpToRefresh(null);
        AppHost.until(() -> asked.size() == 2);
        assertTrue(asked.get(1), asked.get(1).contains("<pageNo>2</pageNo>"));
        assertTrue(asked.get(1), asked.get(1).contains("<startTime>20151201000000</startTime>"));
        pull.onPullDownToRefresh(null);
        AppHost.until(() -> asked.size() == 3);
        assertTrue(asked.get(2), asked.get(2).contains("<pageNo>1</pageNo>"));
        assertTrue(asked.get(2), asked.get(2).contains("<startTime>20151201000000</startTime>"));
    }
}
