/*
 * Timer task that ticks the bind-phone SMS countdown by posting messages to the activity's
 * handler, so views are never changed on the timer thread.
 */
package app.auth;

import android.content.Context;

import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public final class BindCountdownTask extends TimerTask {
    
    private WeakReference<Context> contextRef = null;
    
    public BindCountdownTask(final Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }
    
    @Override
    public void run() {
    	BindPhoneNumActivity activity = (BindPhoneNumActivity)this.contextRef.get();
        if (activity == null) {
            return;
        }

		// A positive count posts 17, which shows and decrements it; zero or below posts 18, which
		// stops the timer and resets. The context must be the bind-phone activity.
		if (BindPhoneNumActivity.getCountdown(activity) > 0) {
			if (BindPhoneNumActivity.getHandle(activity) != null) {
				BindPhoneNumActivity.getHandle(activity).sendEmptyMessage(17);
            }
        } else if (BindPhoneNumActivity.getHandle(activity) != null){
			BindPhoneNumActivity.getHandle(activity).sendEmptyMessage(18);
        }
    }  
}
