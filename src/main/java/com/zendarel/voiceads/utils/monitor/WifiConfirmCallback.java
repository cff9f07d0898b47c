/*
 * Confirm action for startDownloadPrompt's non-Wi-Fi prompt. It starts the download directly
 * through DownloadEventDispatcher, without monitoring or reporting tracking URLs.
 */
package com.zendarel.voiceads.utils.monitor;

import android.app.Activity;

import com.zendarel.voiceads.utils.download.core.control.DownloadEventDispatcher;

class WifiConfirmCallback implements AdDownloadManager.ConfirmCallback {

    final WifiPromptRunnable runnable;
    private final Activity activity;
    private final String url;

    WifiConfirmCallback(WifiPromptRunnable runnable, Activity activity, String url) {
        this.runnable = runnable;
        this.activity = activity;
        this.url = url;

    }

    @Override
    public void onConfirm() {
        DownloadEventDispatcher.getInstance(activity).download("正在下载",url);
    }
}
