/*
 * Tracks page loads in a WebView and reports page start, real page finish, errors and user-clicked
 * navigations to a WebPageCallback. A redirect also triggers a finish, so three flags shared
 * across the callbacks tell the two apart. shouldOverrideUrlLoading marks a redirect when a
 * navigation arrives before the page has finished. onPageFinished then swallows that one finish.
 * onPageStarted resets all three flags for each new load. Every navigation stays in this WebView:
 * it is either handed to the listener when clicked is set, or loaded in place with loadUrl.
 */
package com.zendarel.voiceads.utils.browser.webclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendarel.voiceads.utils.AdLog;

public class AdWebViewClient extends WebViewClient {

    /**
     * True only after a finish that was not caused by a redirect. It is set back to false by each
     * page start and each unclicked navigation.
     */
    protected boolean pageFinished = false;
    /**
     * Set when a navigation arrives mid-load. It is consumed by the next onPageFinished, which
     * then stays silent.
     */
    protected boolean redirected = false;
    /**
     * Set by callers before a user tap so that the next navigation is routed to onUrlOverride. It
     * is cleared when used and on each page start.
     */
    protected boolean clicked = false;

    private WebPageCallback listener;

    public AdWebViewClient(WebPageCallback listener) {
        this.listener = listener;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
    @Override
    public void onLoadResource(WebView view, String url) {
    }
   public boolean getPageFinished(){
        return pageFinished;
    }
    @Override
    public void onPageFinished(final WebView view, String url) {
         //由于重定向页面也走完成，所以此处增加逻辑以判断
       AdLog.e("Ad_Android_SDK", "onPageFinished ---------"+redirected);
        // Worked case: a page redirects before it finishes. shouldOverrideUrlLoading sets
        // redirected to true and pageFinished to false. This finish then skips the listener and
        // clears redirected. The target page's own finish sets pageFinished to true and notifies
        // the listener once.
        if(!redirected){
            pageFinished = true;
        }
        if(pageFinished && !redirected ){
            listener.onPageFinished();
        }else{
            redirected = false;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Resetting the flags on every start keeps a stale click or redirect from the previous
        // page from affecting this load.
        setClicked(false);
        pageFinished = false;
        redirected = false;
        listener.onPageStarted();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        listener.onError(errorCode,description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        super.onReceivedSslError(view, handler, error);
        // The default WebViewClient handling cancels the load, and the listener then receives code
        // -1 with the SslError's text.
        listener.onError(-1,error.toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This runs on a WebView background thread rather than the UI thread, which is why the
        // thread is logged.
        AdLog.trace("Ad_Android_SDK","shouldInterceptRequest url=" + url + ";threadInfo" + Thread.currentThread());
        return super.shouldInterceptRequest(view,url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AdLog.e("Ad_Android_SDK", "shouldOverrideUrlLoading--" + clicked + pageFinished);
        if(clicked){
            setClicked(false);
            // The listener receives the URL and decides what to do with it. The WebView does not
            // load it because the method returns true.
            listener.onUrlOverride(view,url);
        }else {
            //由于重定向页面也走完成，所以此处增加逻辑以判断
            if(!pageFinished){
                // A navigation that arrives while the current page is still loading is treated as
                // a redirect, so its intermediate finish is not reported.
                redirected = true;
            }
            pageFinished = false;
            if (!clicked) {
                view.loadUrl(url);
                AdLog.e("Ad_Android_SDK", "shouldOverrideUrlLoading click=false");
            }
        }
        // Always returns true, so the WebView never loads a URL on its own. Unclicked URLs are
        // loaded above with loadUrl.
        return true;
    }
}
