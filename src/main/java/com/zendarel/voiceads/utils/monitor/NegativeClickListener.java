/*
 * Negative button of the system confirm dialog. It reports cancellation to the shared listener and
 * clears it so it is told only once.
 */
package com.zendarel.voiceads.utils.monitor;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AdDownloadManager.listener != null) {
            AdDownloadManager.listener.onCancelled();
            AdDownloadManager.listener = null;
        }
    }
}
