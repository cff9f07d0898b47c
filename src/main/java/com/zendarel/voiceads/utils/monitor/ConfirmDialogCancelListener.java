package com.zendarel.voiceads.utils.monitor;

/**
 * Cancel button of the custom confirm dialog: reports the cancel once, as the system dialog's
 * NegativeClickListener does (the custom dialog dismisses itself).
 */
class ConfirmDialogCancelListener extends NegativeClickListener {
}
