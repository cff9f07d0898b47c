/*
 * Receives page lifecycle events from AdWebViewClient. SSL failures are reported through onError
 * with code -1.
 */
package com.zendarel.voiceads.utils.browser.webclient;

import android.webkit.WebView;

public interface WebPageCallback {
    /**
     * 错误
     */
    void onError(int errorCode, String description);

    /**
     * Receives navigations that follow a setClicked(true) call. The WebView does not load these
     * itself.
     */
    void onUrlOverride(WebView view, String url);

    /**
     * 页面加载完成
     */
    void onPageFinished();

    /**
     * 页面开始加载
     */
    void onPageStarted();
}
