/*
 * Fires five seconds after the SMS is sent unless release cancels the timer first; it then
 * releases the task and reports 102208 to the listener if one is set.
 */
package app.auth;

import android.os.Bundle;

import java.util.TimerTask;

final class SmsTimeoutTask extends TimerTask {
    private SmsAuthTask task;

    SmsTimeoutTask(SmsAuthTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        SdkLog.debug("send sms timeout");
        // Unregisters the receiver, so a late sent broadcast no longer reaches SmsSentReceiver.
        this.task.release();
        if (this.task.listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", 102208);
            this.task.listener.onResult(bundle);
        }
    }
}
