package com.zendarel.voiceads.utils.monitor;

/**
 * Cancel button of the custom non-wifi dialog: reports the cancel once, as the system dialog's
 * CancelClickListener does (the custom dialog dismisses itself).
 */
class WifiDialogCancelListener extends CancelClickListener {
}
