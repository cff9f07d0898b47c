/*
 * Posted to the UI thread by download when download_alert is false. It runs promptDownload on the
 * manager's activity with a callback that starts monitoring.
 */
package com.zendarel.voiceads.utils.monitor;

class WifiDownloadRunnable implements Runnable {
    final AdDownloadManager manager;
    private final String url;

    WifiDownloadRunnable(AdDownloadManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void run() {
        AdDownloadManager.promptDownload(manager.activity, new WifiDownloadCallback(this,url));
    }
}
