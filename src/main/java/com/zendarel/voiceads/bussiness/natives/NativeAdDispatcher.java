package com.zendarel.voiceads.bussiness.natives;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendarel.voiceads.MIGUAdError;
import com.zendarel.voiceads.MIGUNativeAdDataRef;
import com.zendarel.voiceads.MIGUNativeAdListener;

import java.util.List;

/**
 * Hands the result of a native request to its listener on the main thread: what 0 carries the
 * list of ads, what 1 a MIGUAdError.
 */
class NativeAdDispatcher extends Handler {
    private MIGUNativeAdListener listener;

    NativeAdDispatcher() {
        super(Looper.getMainLooper());
    }

    void setListener(MIGUNativeAdListener listener) {
        this.listener = listener;
    }

    void dispatch(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        if (listener == null) {
            return;
        }
        if (msg.what == 0) {
            listener.onADLoaded((List<MIGUNativeAdDataRef>) msg.obj);
        } else if (msg.what == 1) {
            listener.onAdFailed((MIGUAdError) msg.obj);
        }
    }
}
