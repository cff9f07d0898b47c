/*
 * Positive button of the system non-Wi-Fi dialog. It runs the ConfirmCallback, then reports
 * confirmation to the shared listener and clears it.
 */
package com.zendarel.voiceads.utils.monitor;

import android.content.DialogInterface;

class WifiPositiveClickListener implements DialogInterface.OnClickListener {

    private final AdDownloadManager.ConfirmCallback callback;

    WifiPositiveClickListener(AdDownloadManager.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm();
        if (AdDownloadManager.listener != null) {
            AdDownloadManager.listener.onConfirmed();
            AdDownloadManager.listener = null;
        }
    }
}
