/*
 * Timer tick for the verification countdown: each run posts message 17 to VerifyOldPhoneActivity's
 * handler while the countdown is above zero and message 18 once it is zero or less.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.VerifyOldPhoneActivity;

import java.util.TimerTask;

final class SmsCountdownTask extends TimerTask {

    private SmsCodeTokenListener listener;

    SmsCountdownTask(final SmsCodeTokenListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        // The countdown is only read here; VerifyOldPhoneHandler decrements it on 17 and cancels
        // the timer on 18.
        if (VerifyOldPhoneActivity.getCountdown(listener.activity) > 0) {
            if (VerifyOldPhoneActivity.getHandler(listener.activity) != null) {
                VerifyOldPhoneActivity.getHandler(listener.activity).sendEmptyMessage(17);
            }
        } else {
            if (VerifyOldPhoneActivity.getHandler(listener.activity) != null) {
                VerifyOldPhoneActivity.getHandler(listener.activity).sendEmptyMessage(18);
            }
        }
    }
}
