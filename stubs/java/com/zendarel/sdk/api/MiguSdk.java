package com.zendarel.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the entry class of the pay SDK (not served by any registry). There is no billing
 * here: its library load and initialisation succeed, a policy query answers policy "1" (pay through the SDK), an SMS
 * code request gives a token, there are no picture codes, and every payment answers unpaid
 * (result 3) unless a test has called setPaidForTest(true). Results reach the callbacks on the
 * main thread, as the SDK's do.
 */
public class MiguSdk {
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_NOT_PAID = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static volatile boolean paidForTest;

    /** Only a test may make payments succeed. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** The SDK's native library: this stand-in has none to load, so it answers loaded. */
    public static void loadLibary(final CallBack.IInitCallBack callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(RESULT_OK, "loaded");
            }
        });
    }

    public static void initializeApp(Context context, final CallBack.IInitCallBack callback) {
        initialized = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(RESULT_OK, "initialized");
            }
        });
    }

    public static void exitApp(Context context) {
        initialized = false;
    }

    public static void queryPolicy(Context context, CommonInfo info, PayInfo[] payInfos,
            final CallBack.IPolicyCallback callback) {
        final boolean ok = info != null && payInfos != null && payInfos.length > 0;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onResult(RESULT_OK, "policy", "1", false);
                } else {
                    callback.onResult(RESULT_FAILED, "no order", "", false);
                }
            }
        });
    }

    public static void querySmsCode(Context context, boolean flag, String msisdn, String sdkSeq,
            String feeRequestSeq, final CallBack.ISmsCallBack callback) {
        final boolean ok = msisdn != null && msisdn.length() > 0;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onResult(RESULT_OK, "sms sent", UUID.randomUUID().toString());
                } else {
                    callback.onResult(RESULT_FAILED, "no phone number", null);
                }
            }
        });
    }

    public static void queryPicCode(Context context, String pixel, String sdkSeq, String feeRequestSeq,
            final CallBack.IPicCallBack callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(RESULT_FAILED, "no picture codes", null, null);
            }
        });
    }

    public static void pay(Context context, boolean realPay, String msisdn, String policy, VerifyInfo verifyInfo,
            String cpParam, String reserved, final CallBack.IPayCallback callback) {
        final boolean paid = paidForTest && initialized;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onResult(RESULT_OK, "0", "paid");
                } else {
                    callback.onResult(RESULT_NOT_PAID, "-1", "not paid");
                }
            }
        });
    }
}
