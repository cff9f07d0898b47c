/*
 * Confirm action for AdDownloadManager.download. It hands the JSON task string to the owning
 * manager's startMonitor.
 */
package com.zendarel.voiceads.utils.monitor;

class ConfirmDownloadCallback implements AdDownloadManager.DialogCallback {
    final ConfirmDownloadRunnable runnable;
    private final String url;

    ConfirmDownloadCallback(ConfirmDownloadRunnable runnable, String url) {
        this.runnable = runnable;
        this.url = url;

    }

    @Override
    public void onConfirm() {
        runnable.manager.startMonitor(url);//开始监控下载流程
    }
}
