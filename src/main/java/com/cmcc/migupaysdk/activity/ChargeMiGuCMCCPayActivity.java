package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import app.auth.ChargeWebViewClient;
import app.auth.SdkLog;
import app.auth.SsoUtils;

/**
 * The CMCC pay page of a migu money charge (CMCCChargePay): loads the pay address in a WebView;
 * when the page goes on to the pay server's charge success page, ChargeWebViewClient ends this
 * screen (onChargeSuccess) and shows the charge result. Back leaves the page unpaid.
 */
public class ChargeMiGuCMCCPayActivity extends BaseActivity {
    public static final String TAG = ChargeMiGuCMCCPayActivity.class.getSimpleName();

    private WebView webView;
    private String passId;
    private String chargeAmount;
    private int entranceType;
    private boolean webViewOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_webview"));
        passId = getIntent().getStringExtra("passId");
        chargeAmount = getIntent().getStringExtra("chargeAmount");
        entranceType = getIntent().getIntExtra("entrance_type", 0);
        String url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(SsoUtils.getIdResId(context, "mWebView"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.setWebViewClient(new ChargeWebViewClient(this));
        webViewOpen = true;
        webView.loadUrl(url);
        SdkLog.debugTagged(TAG, "loadUrl.url = " + url);
    }

    @Override
    protected void onDestroy() {
        webViewOpen = false;
        super.onDestroy();
    }

    public static Context getContext(ChargeMiGuCMCCPayActivity activity) {
        return activity.context;
    }

    /** The charge is paid: the page closes; its client shows the result. */
    public static void onChargeSuccess(ChargeMiGuCMCCPayActivity activity) {
        activity.webViewOpen = false;
        activity.finish();
    }

    public static boolean isWebViewOpen(ChargeMiGuCMCCPayActivity activity) {
        return activity.webViewOpen;
    }

    public static String getPassId(ChargeMiGuCMCCPayActivity activity) {
        return activity.passId;
    }

    public static String getChargeAmount(ChargeMiGuCMCCPayActivity activity) {
        return activity.chargeAmount;
    }

    public static int getEntranceType(ChargeMiGuCMCCPayActivity activity) {
        return activity.entranceType;
    }
}
