package com.zendarel.voiceads.bussiness.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendarel.voiceads.MIGUAdError;
import com.zendarel.voiceads.MIGUHtmlAdDataRef;
import com.zendarel.voiceads.MIGUHtmlAdListener;

/**
 * Hands the result of an html ad request to its listener on the main thread: what 0 carries the
 * ad, what 1 a MIGUAdError.
 */
class AdListenerDispatcher extends Handler {
    private MIGUHtmlAdListener listener;

    AdListenerDispatcher() {
        super(Looper.getMainLooper());
    }

    void setListener(MIGUHtmlAdListener listener) {
        this.listener = listener;
    }

    void dispatch(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener == null) {
            return;
        }
        if (msg.what == 0) {
            listener.onAdReceive((MIGUHtmlAdDataRef) msg.obj);
        } else if (msg.what == 1) {
            listener.onAdFailed((MIGUAdError) msg.obj);
        }
    }
}
