/*
 * Confirm action for download's non-Wi-Fi path. It hands the JSON task string to the owning
 * manager's startMonitor.
 */
package com.zendarel.voiceads.utils.monitor;

class WifiDownloadCallback implements AdDownloadManager.ConfirmCallback {

    final WifiDownloadRunnable runnable;
    private final String url;

    WifiDownloadCallback(WifiDownloadRunnable runnable, String url) {
        this.runnable = runnable;
        this.url = url;
    }

    @Override
    public void onConfirm() {
        runnable.manager.startMonitor(url);
    }
}
