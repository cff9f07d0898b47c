/*
 * A timer task that FindPasswordSmsTokenListener schedules once a second after a reset code is
 * sent. Each tick posts 17 to the activity's handler while seconds remain, and 18 once the count
 * is zero or less. The task only reads the count and never changes it.
 */
package app.auth;

import android.content.Context;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * 
 * 短信重发计时器
 * 
 */
public final class CountdownTask extends TimerTask {
    private WeakReference<Context> contextRef = null;

    public CountdownTask(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public final void run() {
        // Runs on the Timer thread, so it only posts messages and leaves UI work to the handler;
        // the context must be a FindPasswordActivity or the cast throws.
        FindPasswordActivity activity = (FindPasswordActivity) this.contextRef.get();

        // Ticks after the activity is collected or finishing are logged and skipped, but the timer
        // itself keeps firing.
        if (activity == null || activity.isFinishing()) {
            SdkLog.errorTagged("FindPasswordActivity", "is null or finish");
            return;
        }

        // Example: with 5 seconds remaining, the tick posts 17; at 0, it posts 18. Either message
        // is dropped if the activity has no handler.
        if (FindPasswordActivity.getRemainingSeconds(activity) > 0) {
            if (FindPasswordActivity.getHandler(activity) != null) {
                FindPasswordActivity.getHandler(activity).sendEmptyMessage(17);
            }
        } else {
            if (FindPasswordActivity.getHandler(activity) != null) {
                FindPasswordActivity.getHandler(activity).sendEmptyMessage(18);
            }
        }
    }
}
