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

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;
import stubs.server.PayRequests;

/**
 * Job 1 of issue 7: reading a priced book (home, the book, 开始阅读) goes through the app's order
 * check (OrderVerifier), which opens the order screen with the price of the content stand-in; the
 * phone bill pay reaches the pay SDK stand-in, which answers unpaid, and Alipay fails in the pay
 * SDK; once the test sets the stand-ins paid, the phone bill order completes and the chapter opens
 * in the reader.
 */
@RunWith(RobolectricTestRunner.class)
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

    /** Runs the main thread, laying out the screen as Android would, until done. */
    private static void waitFor(Activity screen, Callable<Boolean> done) throws Exception {
        View decor = screen.getWindow().getDecorView();
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 1600);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        waitFor(order, () -> order.findViewById(R.id.orderSumbitTv) != null);
        assertEquals("2.00", ((TextView) order.findViewById(R.id.price)).getText().toString().replaceAll("[^0-9.]", ""));

        // phone bill (the first mode, selected): confirm the price, the SDK answers unpaid
        click(order.findViewById(R.id.orderSumbitTv));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains("2.0元"));
        click(confirm.findViewById(R.id.btn_ok));
        final TextView fail = (TextView) order.findViewById(R.id.orderFailTv);
        waitFor(order, () -> fail.getVisibility() == View.VISIBLE);
        assertTrue(fail.getText().toString().contains("取消"));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Alipay goes through the pay SDK to its pay server, which the app's settings don't name
        // here (and whose answers need the SDK's hidden keys): the SDK hands the order screen a
        // failed pay
        ListView modes = (ListView) order.findViewById(R.id.listviewPaymodes);
        click(modes.getChildAt(2));
        click(order.findViewById(R.id.orderSumbitTv));
        waitFor(order, () -> shadowOf(app).peekNextStartedActivity() != null);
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
        click(modes.getChildAt(0));
        click(order.findViewById(R.id.orderSumbitTv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitFor(order, order::isFinishing);
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("bo002_1", read.getStringExtra("mChapterId"));
    }
}
