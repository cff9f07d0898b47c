/*
 * Posted to the UI thread by startDownloadPrompt when no confirmation is required. It runs
 * promptDownload on the given activity with a direct-download callback.
 */
package com.zendarel.voiceads.utils.monitor;

import android.app.Activity;

class WifiPromptRunnable implements Runnable {
    private final Activity activity;
    private final String url;

    WifiPromptRunnable(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }


    @Override
    public void run() {
        AdDownloadManager.promptDownload(activity, new WifiConfirmCallback(this,activity,url));
    }
}
