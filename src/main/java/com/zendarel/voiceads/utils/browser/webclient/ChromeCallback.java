/*
 * Receives JavaScript prompts and load progress that AdWebChromeClient forwards from the WebView.
 */
package com.zendarel.voiceads.utils.browser.webclient;

import android.webkit.JsPromptResult;

public interface ChromeCallback {
    /**
     * 系统拦截进程callback
     */
    boolean onPrompt(String url, String message, String defaultValue, JsPromptResult result);

    /**
     * 对应当前页面加载进度
     */
    void onProgress(int progress);

}
