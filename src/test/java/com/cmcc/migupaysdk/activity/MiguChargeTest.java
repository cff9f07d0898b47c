package com.cmcc.migupaysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.pay.PayRequestParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.auth.SsoUtils;

import com.cmcc.migupaysdk.pay.ConfirmPay;

import stubs.server.ContentServer;

/**
 * Charging migu money. The charge order's pay screen (MiGuChargePayActivity)
 * offers the cashier's third-party pay types, the first selected; the charge itself is signed
 * with the pay SDK's hidden keys, so it isn't sent and the screen says so; giving up closes it.
 * The charge result screen shows the charged migu money (110 a yuan), or the failure. A pay
 * order's pay screen (PayTypeActivity) asks the cashier with the order's company and product; a
 * pay order whose XML can't be read closes the progress and reports a failure to the host screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MiguChargeTest {

    private static View view(Activity a, String id) {
        return a.findViewById(SsoUtils.getIdResId(a, id));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void thePayScreenAsksTheCashierForTheOrdersProduct() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        ContentServer server = AppHost.start();
        try {
            server.register(ContentServer.NO_REQUEST, r -> {
                asked.add(r.param("companyID") + " " + r.param("productID"));
                return null;
            });
            SsoUtils.setUrlHost(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.port());
            // the pay order as ConfirmPay hands it on
            PayRequestParams params = new PayRequestParams();
            params.setCompanyID("c1");
            params.setProductID("p1");
            params.setTotalPrice("100");
            Intent order = new Intent(RuntimeEnvironment.getApplication(), PayTypeActivity.class)
                    .putExtra("entrance_type", 4).putExtra("payRequestParams", params);
            Robolectric.buildActivity(PayTypeActivity.class, order).setup();
            AppHost.until(() -> !asked.isEmpty());
            assertEquals("c1 p1", asked.get(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMalformedPayOrderClosesTheProgressAndReportsAFailure() {
        // the pay order's XML as a host might hand it, its tags crossed
        String order = "<request><totalPrice>100</request>";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ConfirmPay(host, "http://127.0.0.1:1", order, false).charge();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("303", shadowOf(host).getNextStartedActivity().getStringExtra("payresult"));
        new ConfirmPay(host, "http://127.0.0.1:1", order, false).goToPay(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("303", shadowOf(host).getNextStartedActivity().getStringExtra("payresult"));
    }

    @Test
    public void chargePayScreenAndResult() throws Exception {
        // the charge order as ChargeMiguMoneyActivity hands it on
        Intent order = new Intent(RuntimeEnvironment.getApplication(), MiGuChargePayActivity.class)
                .putExtra("chargeAmount", "10").putExtra("orderId", "o1").putExtra("passId", "p1")
                .putExtra("entrance_type", 5);
        MiGuChargePayActivity pay = Robolectric.buildActivity(MiGuChargePayActivity.class, order).setup().get();
        assertEquals("10", text(pay, "tv_pay_sum"));
        // no cashier reachable: the SDK's default order, CMCC first and selected
        LinearLayout types = (LinearLayout) view(pay, "ll_paytype");
        AppHost.until(() -> types.getChildCount() >= 3);
        assertEquals(3, types.getChildCount());
        assertEquals("cmpay", MiGuChargePayActivity.getSelectedPayType(pay));
        assertTrue(types.getChildAt(0).isSelected());

        // tapping Alipay selects it alone
        types.getChildAt(2).performClick();
        assertEquals("alipay", MiGuChargePayActivity.getSelectedPayType(pay));
        assertFalse(types.getChildAt(0).isSelected());
        assertTrue(types.getChildAt(2).isSelected());

        // the charge can't be signed: nothing is paid and no result screen opens
        view(pay, "bt_goToPay").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pay.getString(SsoUtils.getStringId(pay, "inside_error")), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // back asks first; confirming gives up the charge
        pay.onBackPressed();
        Dialog giveUp = ShadowDialog.getLatestDialog();
        giveUp.findViewById(SsoUtils.getIdResId(pay, "btn_confirm")).performClick();
        assertTrue(pay.isFinishing());

        // the result screens
        Intent paid = new Intent(pay, MiGuChargePayResultActivity.class).putExtra("isSucess", true)
                .putExtra("passId", "p1").putExtra("chargeAmount", "10").putExtra("entrance_type", 5);
        Activity ok = Robolectric.buildActivity(MiGuChargePayResultActivity.class, paid).setup().get();
        assertEquals(pay.getString(SsoUtils.getStringId(pay, "migu_charge_success")), text(ok, "tv_charge_result"));
        assertEquals("1,100", text(ok, "tv_charge_migu_num"));
        assertEquals(View.VISIBLE, view(ok, "btn_confirm_pay").getVisibility());

        Intent unpaid = new Intent(pay, MiGuChargePayResultActivity.class).putExtra("isSucess", false)
                .putExtra("passId", "p1").putExtra("entrance_type", 5);
        Activity failed = Robolectric.buildActivity(MiGuChargePayResultActivity.class, unpaid).setup().get();
        assertEquals(pay.getString(SsoUtils.getStringId(pay, "migu_charge_fail")), text(failed, "tv_charge_result"));
        assertEquals(View.GONE, view(failed, "btn_confirm_pay").getVisibility());
        assertEquals(View.VISIBLE, view(failed, "btn_continue_charge").getVisibility());
    }
}
