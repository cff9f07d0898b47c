package app.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cmcc.migupaysdk.activity.PhonePayActivity;

/** Ticks the phone pay screen's SMS code countdown: message 1, once a second, until it ends. */
public final class CountdownHandler extends Handler {
    private final PhonePayActivity activity;

    public CountdownHandler(PhonePayActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            PhonePayActivity.updateCountdown(activity, this);
        }
    }
}
