package com.ixnodor.agent.app.mobile.delegate;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * A WebViewClient that times each page load (start to finish) and stores it as an interaction
 * of the page's activity (event "webview_load").
 */
public class CWWebViewClient extends WebViewClient {
    private long pageStart;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageStart = IxnodorTimer.getIxnodorTimeMilli();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageStart > 0) {
            long now = IxnodorTimer.getIxnodorTimeMilli();
            MobileDispatcher.insertCommonEvent(pageStart, Math.max(1, now - pageStart),
                    view.getContext().getClass().getName(), url, "webview_load");
            pageStart = 0;
        }
    }
}
