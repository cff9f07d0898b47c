/*
 * Receives a page's HTML from JavaScript through showSource and writes it to the log, first an
 * info line marking the call and then the full source.
 */
package elmero.uiframe.util;

import android.webkit.JavascriptInterface;

import elmero.proguard.IProguard;
import elmero.util.AspLog;

public final class JSHtmlSource implements IProguard.ProtectMembers {
    private static final String TAG = "JSHtmlSource";
    /**
     * 通过js交互显示网页内容文本 
     * @param html
     */
    @JavascriptInterface
    public final void showSource(String html) {
        AspLog.i(TAG, "call JS:showSource");
        AspLog.ln(TAG, "HTMLSOURCE:\n"+ html);
    }
}
