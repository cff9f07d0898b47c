package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The give records page shows the records of the reply, grouped by month. */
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
}
