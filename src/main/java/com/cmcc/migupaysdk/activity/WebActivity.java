/*
 * Shows a payment page in a WebView and reports the outcome to the SDK's result notifier. The URL,
 * the PayRequestParams and the PayAskResponse all come from the starting intent. A back press with
 * no web history left reports a user cancel (order result "2", code "6001"). The static
 * finishPayment reports success (order result "1", code "200"). Both paths dismiss the progress
 * dialog, clear the pending flag, send the result and finish, while WebActivityWebClient receives
 * the activity so it can use the static accessors.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.auth.PayAskResponse;
import cn.zendarel.miguhui.pay.PayRequestParams;
import app.auth.OrderResult;
import app.auth.PayResultNotifier;
import app.auth.PayProgressDialog;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.WebActivityWebClient;

public class WebActivity extends BaseActivity {
    public final static String TAG = WebActivity.class.getSimpleName();
    private String url;
    private WebView webView;
    /**
     * Public, and also read by finishPayment to copy the transaction id, business extension and
     * price into the result.
     */
    public PayRequestParams payRequest;
    private PayAskResponse askResponse;
    /**
     * Initialised to the activity itself when the instance is created, so it is usable before
     * onCreate runs.
     */
    private Context context = this;
    private OrderResult payResult;
    private PayProgressDialog progress;
    /**
     * True from onCreate until a cancel or success result is sent; exposed through isPending.
     */
    private boolean pending;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_webview"));
        pending = true;
        url = getIntent().getStringExtra("url");
        if (progress == null) {
            progress = new PayProgressDialog(this);
        }
        payResult = new OrderResult();
        // Both objects are cast from the intent extras; if the intent carries no extras,
        // getExtras() returns null and this line throws.
        payRequest = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
        askResponse = (PayAskResponse) getIntent().getExtras().get("payAskResponseParams");
        webView = (WebView) findViewById(SsoUtils.getIdResId(context, "mWebView"));
        // 0 is View.SCROLLBARS_INSIDE_OVERLAY.
        webView.setScrollBarStyle(0);
        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);
        // These interfaces can be registered by older system WebViews themselves; removing them
        // keeps page scripts from reaching them now that JavaScript is enabled.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(2);
        }
        // Remote debugging of web contents is turned on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over HTTPS may not load any HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setAppCacheEnabled(false);
        webView.setWebViewClient(new WebActivityWebClient(this));
        webView.loadUrl(url);
        SdkLog.debugTagged(TAG, "loadUrl.url = " + url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only when there is none left does it count as the
        // user abandoning the payment.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            progress.dismiss();
            pending = false;
            // Order id comes from the ask response and the transaction id from the request; the
            // total and the other price are both set to the request's real price.
            payResult.setOrderId(askResponse.getOrderId());
            payResult.setTransactionID(payRequest.getTransactionId());
            payResult.setOrderResult("2");
            payResult.setCode("6001");
            payResult.setMessage("用户中途取消");
            payResult.setOtherType("1");
            payResult.setBizEXT(payRequest.getBizEXT());
            payResult.setTotalPrice(payRequest.getRealPrice());
            payResult.setOtherPrice(payRequest.getRealPrice());
            // The notifier is initialised right before each send, here and in finishPayment.
            PayResultNotifier.init();
            PayResultNotifier.sendResult(context, payResult);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the dialog is dismissed when the activity stops; the pending flag and the page are
        // left as they are.
        progress.dismiss();
    }

    public static PayProgressDialog getProgress(final WebActivity webActivity) {
        return webActivity.progress;
    }

    public static boolean isPending(final WebActivity webActivity) {
        return webActivity.pending;
    }

    public static Context getContext(final WebActivity webActivity) {
        return webActivity.context;
    }

    /**
     * Mirrors the cancel branch of onBackPressed with success values; it is static and takes the
     * activity, so code outside the class can complete the payment.
     */
    public static void finishPayment(final WebActivity webActivity) {
        webActivity.progress.dismiss();
        webActivity.pending = false;
        webActivity.payResult.setOrderId(webActivity.askResponse.getOrderId());
        webActivity.payResult.setTransactionID(webActivity.payRequest.getTransactionId());
        webActivity.payResult.setOrderResult("1");
        webActivity.payResult.setCode("200");
        webActivity.payResult.setMessage("支付成功");
        webActivity.payResult.setOtherType("1");
        webActivity.payResult.setBizEXT(webActivity.payRequest.getBizEXT());
        webActivity.payResult.setTotalPrice(webActivity.payRequest.getRealPrice());
        webActivity.payResult.setOtherPrice(webActivity.payRequest.getRealPrice());
        PayResultNotifier.init();
        PayResultNotifier.sendResult(webActivity.context, webActivity.payResult);
        webActivity.finish();
    }
}
