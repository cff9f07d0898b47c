/*
 * Receives the sent-status broadcast for the authentication SMS. It first releases the task's
 * receiver and timer, then either resumes the HTTP step on a new thread when the result is
 * RESULT_OK or reports 102208 to the task's listener.
 */
package app.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class SmsSentReceiver extends BroadcastReceiver {
    final SmsAuthTask task;

    SmsSentReceiver(SmsAuthTask task) {
        this.task = task;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SdkLog.debug("SendSmsReceiver onReceive");
        SdkLog.debug("onReceive runs on thread " + Thread.currentThread().getName());
        // Release runs before branching, which cancels the pending timeout so it cannot also
        // report.
        this.task.release();
        if (getResultCode() == Activity.RESULT_OK) {
            SdkLog.debug("send sms succeeded");
            // onReceive runs on the main thread for a receiver registered this way, so the network
            // step is moved to its own thread.
            new Thread(new SmsAuthContinuation(this)).start();
            return;
        }
        SdkLog.debug("send sms failed");
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 102208);
        this.task.listener.onResult(bundle);
    }
}
