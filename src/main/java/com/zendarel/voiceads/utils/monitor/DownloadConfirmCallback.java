/*
 * Confirm action for startDownloadPrompt. It starts the download straight through
 * DownloadEventDispatcher, without a DownloadTask, so no start, success or install URLs are
 * reported for it.
 */
package com.zendarel.voiceads.utils.monitor;

import android.app.Activity;

import com.zendarel.voiceads.utils.download.core.control.DownloadEventDispatcher;

class DownloadConfirmCallback implements AdDownloadManager.DialogCallback {
    final DownloadConfirmRunnable runnable;
    private final Activity activity;
    private final String url;

    DownloadConfirmCallback(DownloadConfirmRunnable runnable, Activity activity, String url) {
        this.runnable = runnable;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onConfirm() {
        DownloadEventDispatcher.getInstance(activity).download("正在下载",url);
    }
}
