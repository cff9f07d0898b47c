/*
 * Posted to the UI thread by startDownloadPrompt when confirmation is required. It shows the
 * confirm dialog on the given activity.
 */
package com.zendarel.voiceads.utils.monitor;

import android.app.Activity;

class DownloadConfirmRunnable implements Runnable {
    private final Activity activity;
    private final String url;

    DownloadConfirmRunnable(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override
    public void run() {
        AdDownloadManager.promptConfirmDownload(activity, new DownloadConfirmCallback(this,activity,url));
    }
}
