/*
 * Handles both buttons of the custom confirm dialog. Positive runs the DialogCallback and then
 * reports confirmation, and negative reports cancellation.
 */
package com.zendarel.voiceads.utils.monitor;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final AdDownloadManager.DialogCallback callback;

    ConfirmClickListener(AdDownloadManager.DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onConfirm();
            // The callback runs before the listener hears of confirmation. Clearing the static
            // listener gives each setListener registration only one answer.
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
        // The dialog is dismissed for every button value, including ones that match neither
        // branch.
        dialog.dismiss();
    }
}
