package cn.zendarel.miguhui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.marketingwindow.MarketingWindowActivity;
import cn.zendarel.miguhui.marketingwindow.datamodule.MarketingWindowData;
import cn.zendarel.miguhui.usercenter.itemdata.UserCenterItemData;
import cn.zendarel.miguhui.usercenter.itemdata.UserHeadItemData;

import java.util.List;

import elmero.uiframe.activity.WapBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** User centre, the task description and the marketing window. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    private BrowseStandIn host;

    @Before
    public void start() throws Exception {
        host = BrowseStandIn.host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theUserCentresAndTheTaskDescriptionOpen() throws Exception {
        List<Object> center = BrowseStandIn.rowsOf("miguhui://usercenter");
        assertEquals(center.toString(), 1, BrowseStandIn.count(center, UserCenterItemData.class));
        List<Object> mine = BrowseStandIn.rowsOf("miguhui://myusercenter");
        assertEquals(mine.toString(), 1, BrowseStandIn.count(mine, UserHeadItemData.class));
        Intent des = BrowseStandIn.launch("miguhui://taskdes");
        assertEquals(WapBrowserActivity.class.getName(), des.getComponent().getClassName());
    }

    private static MarketingWindowActivity window(MarketingWindowData data) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketingWindowActivity.class);
        intent.putExtra("marketdata", data);
        ActivityController<MarketingWindowActivity> c = Robolectric.buildActivity(MarketingWindowActivity.class, intent);
        MarketingWindowActivity a = c.setup().get();
        for (int i = 0; i < 200 && !a.isFinishing() && a.findViewById(R.id.rlwindow) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        return a;
    }

    @Test
    public void theMarketingWindowShowsOnceAndLeadsToItsItem() throws Exception {
        // what the home screen asks (popup_v1): the best video of stubs/data, window 1
        MarketingWindowData data = new MarketingWindowData();
        host.ask("requestid=popup_v1").readObject(data);
        assertEquals(1, data.windowid);
        MarketingWindowActivity shown = window(data);
        assertNotNull("the window's picture shows", shown.findViewById(R.id.rlwindow));
        shown.findViewById(R.id.item_img).performClick();
        Intent item = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(item);
        assertTrue(shown.isFinishing());
        // the same window is not shown again
        assertTrue(window(data).isFinishing());
    }
}
