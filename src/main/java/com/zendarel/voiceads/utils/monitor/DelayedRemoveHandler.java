/*
 * Runs on the manager's "download" thread and removes the package receiver when the delayed
 * message arrives.
 */
package com.zendarel.voiceads.utils.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendarel.voiceads.utils.AdLog;

class DelayedRemoveHandler extends Handler {
    final AdDownloadManager manager;

    DelayedRemoveHandler(AdDownloadManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 0 is posted, by onInstallEvent, 60 s after the latest finished download.
        // Unregister failures are ignored.
        if (msg.what == 0) {
            try {
                manager.unregisterReceiver();
                AdLog.e("Ad_Android_SDK", "移除广播 end");
            } catch (Exception e) {
            }
        }
    }
}
