/*
 * Sends the WebView through a small cached HTML page whose onload calls autoJump on an object the
 * page expects as window.jsjump, with the real target carried in the "jumpurl" query parameter.
 * buildAutoJumpUrl creates that page once in the cache directory and wraps a target URL with it.
 * isAutoJumpUrl recognises such wrapped URLs. Each autoJump call alternates between loading the
 * target and pressing back, so returning to the jump page moves past it instead of reloading the
 * target.
 */
package elmero.uiframe.webview;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.message.BasicNameValuePair;

import elmero.internal.util.IoUtils;
import elmero.uiframe.activity.WapBrowserActivity;
import elmero.util.AspLog;
import elmero.util.UriBuilder;

public class JSAutoJump {
	
	private WapBrowserActivity activity;
	private WebView webView;
	/**
	 * False means the next autoJump loads the target; true means it presses back. The value flips
	 * on every call that passes the URL check.
	 */
	private boolean jumped;
	
    public static boolean isAutoJumpUrl(Context ctx, String url){
        File f = new File(ctx.getCacheDir(), "autojump.html");
        // The trailing "?" means the bare page URL, without a query, does not match.
        return url!=null && url.startsWith("file://"+f.getAbsolutePath()+"?");
    }
    
    
    public static String buildAutoJumpUrl(Context ctx, String url){
        File f = new File(ctx.getCacheDir(), "autojump.html");
        // The page is written only when missing, then reused. A failed write is only logged, and
        // the check below then returns the URL unwrapped.
        if (!f.exists()){
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                fos.write("<!DOCTYPE html><html lang=\"en\"><script>window.onload = function(){window.jsjump.autoJump();}</script></html>".getBytes());
                fos.flush();
            } catch (Exception e) {
                AspLog.e("JSAutoJump", "ensureAutoJumpFileExist fail,reason="+e);
            } finally{
                if (fos!=null) IoUtils.closeQuietly(fos);
            }
        }
        if (new File(ctx.getCacheDir(), "autojump.html").exists()){
            url = UriBuilder.buildUri("file://"+new File(ctx.getCacheDir(), "autojump.html").getAbsolutePath(), new BasicNameValuePair[]{new BasicNameValuePair("jumpurl", url)}).toString();
        }
        return url;
    }
    
    public JSAutoJump(WapBrowserActivity activity, WebView webView){
        this.activity = activity;
        this.webView = webView;
        this.jumped = false;
    }
    @JavascriptInterface
    public void autoJump(){
        // JavascriptInterface calls arrive off the UI thread, so WebView access is posted to it.
        webView.post( new Runnable(){ public void run(){
            // only the auto jump page carries a "jumpurl" to follow
            if (!isAutoJumpUrl(activity, webView.getOriginalUrl())){
                return;
            }
            if (!jumped){
                jumped = !jumped;
                // load the target url carried in the "jumpurl" query parameter
                String reqfrom = webView.getOriginalUrl();
                try {
                    String redirectUrl = Uri.parse(reqfrom).getQueryParameter("jumpurl");
                    if (redirectUrl!=null) webView.loadUrl(redirectUrl);
                } catch (Exception e){
                    AspLog.e("JSAutoJump", "redirectUrl origurl="+reqfrom+",fail reason="+e);
                }
            } else{
                jumped = !jumped;
                // on returning to the jump page, simulate a back key press
                KeyEvent keyEvent=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);  
                activity.dispatchKeyEvent(keyEvent);  
                keyEvent = KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP);  
                activity.dispatchKeyEvent(keyEvent);
            }
        }});
    }


}
