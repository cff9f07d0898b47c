package cn.zendarel.miguhui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.order.datafactory.MyOrderAutherActivity;
import cn.zendarel.miguhui.pay.MiguPayHelper;
import cn.zendarel.reader.ReadActivity;

import com.zendarel.sdk.api.MiguSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;
import stubs.server.PayRequests;

/**
 * Reading a priced book (home, the book, 开始阅读) goes through the app's order
 * check (OrderVerifier), which opens the order screen with the price of the content stand-in; the
 * phone bill pay reaches the pay SDK stand-in, which answers unpaid, and Alipay fails in the pay
 * SDK; once the test sets the stand-ins paid, the phone bill order completes and the chapter opens
 * in the reader.
 */
@RunWith(RobolectricTestRunner.class)
// a phone whose screen shows the whole order screen: the failure hint lives in its row's view
// (OrderHeaderItemData), which a row scrolled away and back no longer shows
@Config(qualifiers = "w360dp-h780dp")
public class OrderPayTest {
    private ContentServer server;
    private MiguApplication app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        app = AppHost.logIn();
    }

    @After
    public void tearDown() {
        PayRequests.clearPaid();
        MiguSdk.setPaidForTest(false);
        server.stop();
    }

    @Test
    public void buyingAChapterPaysThroughThePhoneBill() throws Exception {
        // the app loads the pay SDK's library in its main process, known by the name /proc gives it,
        // which a test's process lacks; then home's start initialises the SDK
        MiguPayHelper.IsLoadLibrarySuccess = true;
        Activity detail = Tap.tap(AppHost.home(), "星河笔记");
        Tap.click(Tap.find(detail, "开始阅读"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MyOrderAutherActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MyOrderAutherActivity> screen = Robolectric.buildActivity(MyOrderAutherActivity.class, open);
        final Activity order = screen.setup().get();

        // the order screen shows the stand-in's price and the pay modes
        AppHost.until(() -> order.findViewById(R.id.orderSumbitTv) != null);
        assertEquals("2.00", ((TextView) order.findViewById(R.id.price)).getText().toString().replaceAll("[^0-9.]", ""));

        // phone bill (the first mode, selected): confirm the price, the SDK answers unpaid
        Tap.click(order.findViewById(R.id.orderSumbitTv));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains("2.0元"));
        Tap.click(confirm.findViewById(R.id.btn_ok));
        AppHost.until(() -> order.findViewById(R.id.orderFailTv) != null
                && order.findViewById(R.id.orderFailTv).getVisibility() == View.VISIBLE);
        TextView fail = (TextView) order.findViewById(R.id.orderFailTv);
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertTrue(fail.getText().toString().contains("取消"));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Alipay goes through the pay SDK to its pay server, which the app's settings don't name
        // here (and whose answers need the SDK's hidden keys): the SDK hands the order screen a
        // failed pay
        ListView modes = (ListView) order.findViewById(R.id.listviewPaymodes);
        Tap.click(modes.getChildAt(2));
        Tap.click(order.findViewById(R.id.orderSumbitTv));
        AppHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent payResult = shadowOf(app).getNextStartedActivity();
        assertEquals(MyOrderAutherActivity.class.getName(), payResult.getComponent().getClassName());
        screen.newIntent(payResult);
        shadowOf(Looper.getMainLooper()).idle();
        // the order screen's own toast: a text on a bar
        ViewGroup bar = (ViewGroup) ShadowToast.getLatestToast().getView();
        assertEquals("支付失败", ((TextView) bar.getChildAt(0)).getText().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // paid by the test: the SDK pays by phone bill, the stand-in's order check gives the
        // chapter and the reader opens it
        MiguSdk.setPaidForTest(true);
        PayRequests.setPaid("bo002");
        Tap.click(modes.getChildAt(0));
        Tap.click(order.findViewById(R.id.orderSumbitTv));
        Tap.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        AppHost.until(order::isFinishing);
        assertTrue(order.isFinishing());
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("bo002_1", read.getStringExtra("mChapterId"));
    }
}
