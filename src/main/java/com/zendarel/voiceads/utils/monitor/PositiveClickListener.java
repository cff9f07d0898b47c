/*
 * Positive button of the system confirm dialog. It runs the DialogCallback, then reports
 * confirmation to the shared listener and clears it.
 */
package com.zendarel.voiceads.utils.monitor;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

    private final AdDownloadManager.DialogCallback callback;

    PositiveClickListener(AdDownloadManager.DialogCallback callback) {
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
