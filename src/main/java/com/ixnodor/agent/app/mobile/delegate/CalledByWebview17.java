package com.ixnodor.agent.app.mobile.delegate;

import android.webkit.JavascriptInterface;

/**
 * The web-page monitor as a JavaScript interface for Android 4.2 and later, where only methods
 * marked @JavascriptInterface can be called from the page.
 */
public class CalledByWebview17 extends CalledByWebview {
    public CalledByWebview17() {
        super();
    }

    public CalledByWebview17(String className) {
        super(className);
    }

    @JavascriptInterface
    @Override
    public void send(String data) {
        super.send(data);
    }

    @JavascriptInterface
    @Override
    public void ajaxsend(String data) {
        super.ajaxsend(data);
    }

    @JavascriptInterface
    @Override
    public void ressend(String data) {
        super.ressend(data);
    }

    @JavascriptInterface
    @Override
    public void errsend(String data) {
        super.errsend(data);
    }
}
