/*
 * Posted to the UI thread by download when download_alert is true. It opens the confirm dialog on
 * the manager's activity with a callback that starts monitoring.
 */
package com.zendarel.voiceads.utils.monitor;

class ConfirmDownloadRunnable implements Runnable {
    final AdDownloadManager manager;
    private final String url;

    ConfirmDownloadRunnable(AdDownloadManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void run() {
        AdDownloadManager.promptConfirmDownload(manager.activity, new ConfirmDownloadCallback(this,url));
    }
}
