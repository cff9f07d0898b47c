/*
 * Negative button of the system non-Wi-Fi dialog. It tells the shared listener the download was
 * cancelled, then clears it so it is told only once.
 */
package com.zendarel.voiceads.utils.monitor;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AdDownloadManager.listener != null) {
            AdDownloadManager.listener.onCancelled();
            AdDownloadManager.listener = null;
        }
    }
}
