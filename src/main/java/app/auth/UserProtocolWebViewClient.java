package app.auth;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 用户协议页面处理
 *
 */
public final class UserProtocolWebViewClient extends WebViewClient {

    /**
     * WebView 开始加载页面时回调
     *
     * @param view WebView
     * @param url 开始加载的url
     * @param favicon url的图标
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }



    /**
     * WebView 加载页面完毕时回调方法
     *
     * @param view WebView
     * @param url 加载完的url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
    }

    /**
     * 处理ssl错误，证书校验失败时取消加载
     *
     * @param view WebView
     * @param handler 请求回应
     * @param error ssl错误
     */
    @Override
    public void onReceivedSslError(WebView view,
            SslErrorHandler handler,
            SslError error) {
        SdkLog.debugTagged("UserProtocolActivity", "onReceivedSslError");

        // On any certificate error the load is cancelled. The page is never proceeded with.
        handler.cancel();
        error.getCertificate();
    }



    /**
     * 截获所有URL进行处理
     *
     * @param view webview
     * @param url 加载的url
     * @return 是否对url进行了解析处理，如果已经处理url，返回true
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SdkLog.debugTagged("UserProtocolActivity", "shouldOverrideUrlLoading.url = " + url);
        // Every navigation is loaded into this same WebView. Returning true tells WebView the app
        // has handled the URL itself.
        view.loadUrl(url);
        return true;
    }
}
