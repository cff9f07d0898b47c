/*
 * Hosts the poster-sharing H5 page in a WebView. onCreate reads the model id, phone number and
 * display flag from the launching intent. initWebViewSet then configures the WebView, exposes a
 * JavaScript bridge and loads the page with the model id in the query and the other two as request
 * headers. Share details from the page go through the bridge to the static listener set by the
 * launcher on the UI thread, and onDestroy clears that listener. The back icon, back text,
 * hardware back key and the page's close call share one rule: step back in WebView history, or
 * clear cookies and cache and finish.
 */
package com.zendarel.g.workshopposter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.delegate.CWWebViewClient;
import com.ixnodor.agent.app.mobile.delegate.CalledByWebview17;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  海报分享Activity
 */

public class PosterActivity extends Activity {


    private WebView mWebView;
    /**
     * Base address; initWebViewSet appends the modelId query to this field itself, so it relies on
     * being called once per instance.
     */
    private String posterUrl = "https://poster.example/h5/api/workshop/h5/h5HBSso";
    private String modelId, msisdn, isShow;
    private Context mContext;
    private ImageView backIv;
    private TextView backTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dispatcher enter and insert calls bracket each lifecycle method's body, here onCreate.
        MobileDispatcher.enterActivityLifeCycleMethod(this);
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("activity_poster"));
        this.mContext = this;
        mWebView = (WebView) findViewById(ResourcesUtil.getId("webView"));
        mWebView.addJavascriptInterface(new CalledByWebview17("com/zendarel/g/workshopposter/PosterActivity"), "jsinterface" );
        backIv = (ImageView) findViewById(ResourcesUtil.getId("back_iv"));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                // Reports the click to the dispatcher before the back handling runs.
                MobileDispatcher.monitorListener(list, "com/zendarel/g/workshopposter/PosterActivity$1", "onClick", "onClick(Landroid/view/View;)V");
                // Steps back within the page history first; only when none is left are cookies and
                // cache wiped and the activity finished.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    removeCookies(mContext);
                    finish();
                }
            }
        });
        backTv = (TextView) findViewById(ResourcesUtil.getId("back_tv"));
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/zendarel/g/workshopposter/PosterActivity$2", "onClick", "onClick(Landroid/view/View;)V");
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    removeCookies(mContext);
                    finish();
                }
            }
        });

        // Extras must be read before initWebViewSet, which uses them; msisdn must be present
        // because base64Tel dereferences it.
        Intent data =getIntent();
        if (data != null && data.getExtras() != null) {
            modelId = data.getStringExtra(WorkShopEntity.MODELID);
            msisdn = data.getStringExtra(WorkShopEntity.MSISDN);
            isShow = data.getStringExtra(WorkShopEntity.ISHOW);
        }
        initWebViewSet();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
    }

    /**
     * Converts dp to pixels rounding half up, e.g. 7 dp at density 1.5 is 10.5, plus 0.5 truncates
     * to 11.
     */
    private int calculateDpToPx(int padding_in_dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (padding_in_dp * scale + 0.5f);
    }


    private void initWebViewSet() {

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // Serves cached copies when present, even stale ones, and goes to the network only
        // otherwise.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        String appCachePath = mContext.getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebChromeClient(new WebChromeClient());// 设置WebChromeClient
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, lets an HTTPS page load some HTTP content in compatibility
            // mode.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new CWWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation, including link clicks, is loaded in this same WebView rather
                // than handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // The load is cancelled on any certificate error.
                handler.cancel();
            }

        });
        // Page scripts reach the inner event object as window.WorkShopCallback; only its
        // @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(new CustomWebActionEvent(), "WorkShopCallback");// H5调原生方法事件对象
        // Drops interfaces that some system WebView versions register on their own.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        Map<String, String> map = new HashMap<>();
        // These go out as extra HTTP headers on this first request only, not as query parameters.
        map.put(WorkShopEntity.MSISDN, base64Tel(msisdn));
        map.put(WorkShopEntity.ISHOW, isShow);
        // modelId is appended unencoded, e.g. "42" yields ...h5HBSso?modelId=42; a null modelId
        // appends the text null.
        posterUrl = posterUrl + "?modelId=" + modelId;
        mWebView.loadUrl(posterUrl, map);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, applying the same history-then-finish rule as the back
        // views.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //监控返回键
            if (mWebView.canGoBack()) { //监控能否返回
                // 如果H5方法中的返回上一页
                mWebView.goBack();
            } else {
                removeCookies(PosterActivity.this);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 用户信息加密
     * @param tel 用户手机号
     * @return 加密手机号
     */
    private String base64Tel(String tel) {
        // DEFAULT flags end the output with a newline, which trim removes, e.g. "abc" becomes
        // "YWJj"; getBytes uses the platform default charset.
        String encodedString = Base64.encodeToString(tel.getBytes(), Base64.DEFAULT);
        return encodedString.trim();
    }


    /**
     * 退出或返回时，清除缓存和Cookie数据
     */
    private void removeCookies(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // createInstance must precede CookieSyncManager.getInstance, which otherwise
                    // throws; all cookies, session ones included, are removed, then the WebView
                    // cache and back history are cleared.
                    CookieSyncManager.createInstance(context);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeSessionCookie();
                    cookieManager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    mWebView.clearCache(true);
                    mWebView.clearHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     *  H5回调送代码对象
     */
    private class CustomWebActionEvent {

        /**
         * 分享信息
         * @param imgUrl  图片
         * @param title   文字
         * @param siteurl  跳转地址
         * @param desc    描述
         */
        @JavascriptInterface
        public void setShareinfo(String imgUrl, String title, String siteurl, String desc) {
            // Bridge methods are called on a WebView background thread, so callBackResult posts
            // the data to the UI thread before it reaches the listener.
            callBackResult(imgUrl, title, siteurl, desc);
        }

        /**
         *  H5返回方法
         */
        @JavascriptInterface
        public void close() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same rule as the back key, posted to the UI thread because WebView calls
                    // must run there.
                    if (mWebView.canGoBack()) { //监控能否返回
                        // 如果H5方法中的返回上一页
                        mWebView.goBack();
                    } else {
                        removeCookies(mContext);
                        finish();
                    }
                }
            });
        }

    }

    /**
     *  H5分享信息回调方法
     * @param imgUrl
     * @param title
     * @param url
     * @param desc
     */
    private void callBackResult (final String imgUrl, final String title, final String url, final String desc) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is null if none was set or after onDestroy cleared it, and the
                // share data is then dropped.
                if (MiguWorkShop.listening != null) {
                    MiguWorkShop.listening.receiveData(mContext, imgUrl, title, url, desc);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener keeps it from holding the caller's callback after this
        // activity is gone.
        MiguWorkShop.listening = null;
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
	public void onStart() {
		// Same dispatcher bracketing as in onCreate.
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onStart();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStart");
	}

	@Override
	public void onStop() {
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onStop();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStop");
	}

}
