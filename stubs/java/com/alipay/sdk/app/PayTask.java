/*
 * Stand-in for the Alipay SDK's pay call (Alipay's SDK and app can't be had here). Billing is not
 * rebuilt: pay answers as Alipay does for an order left unpaid, resultStatus 4000 (order not paid)
 * and no signed result, so no pay succeeds through it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Runs the pay of orderInfo (off the main thread, as the real call); always unpaid here. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
