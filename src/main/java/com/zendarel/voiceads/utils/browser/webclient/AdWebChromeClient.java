/*
 * Forwards a WebView's JavaScript prompts and page load progress to a ChromeCallback. It also
 * keeps the latest progress value so that getProgress can be polled between callbacks. Console
 * messages keep the default handling.
 */
package com.zendarel.voiceads.utils.browser.webclient;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AdWebChromeClient extends WebChromeClient {

        /**
         * Receives every prompt and progress event. onJsPrompt and onProgressChanged call it
         * without a null check, so the constructor must be given a non-null listener.
         */
        private ChromeCallback listener;

        public AdWebChromeClient(ChromeCallback listener) {
            this.listener = listener;
        }

        /**
         * 对应当前页面加载进度
         */
        private int progress;

        private void setProgress(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            listener.onPrompt(url,message,defaultValue,result);
            // Returning true tells the WebView the prompt is handled here, so no system dialog
            // appears and the listener must confirm or cancel the JsPromptResult. The boolean
            // returned by onPrompt is ignored.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The value is stored before the listener is notified, so a listener that reads
            // getProgress already sees the new value.
            setProgress(newProgress);
            listener.onProgress(newProgress);
        }
    }
