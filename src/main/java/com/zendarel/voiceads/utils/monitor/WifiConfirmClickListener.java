/*
 * Handles both buttons of the custom non-Wi-Fi dialog. Positive runs the ConfirmCallback and
 * reports confirmation, and negative reports cancellation.
 */
package com.zendarel.voiceads.utils.monitor;

import android.content.DialogInterface;

class WifiConfirmClickListener implements DialogInterface.OnClickListener {

    private final AdDownloadManager.ConfirmCallback callback;

    WifiConfirmClickListener(AdDownloadManager.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The callback runs first. The shared listener is then told the choice and cleared, so it
        // is answered once.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onConfirm();
            if (AdDownloadManager.listener != null) {
                AdDownloadManager.listener.onConfirmed();
                AdDownloadManager.listener = null;
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (AdDownloadManager.listener != null) {
                AdDownloadManager.listener.onCancelled();
                AdDownloadManager.listener = null;
            }
        }
        // Dismissed whichever button fired.
        dialog.dismiss();
    }
}
