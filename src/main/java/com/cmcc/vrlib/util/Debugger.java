/*
 * Counts calls to fps_step and, every 120 frames, turns the elapsed wall-clock time into frames
 * per second for the listener given to setFpsListener.
 */
package com.cmcc.vrlib.util;

import com.cmcc.vrlib.listeners.IStepCallback;

public class Debugger {
    private int mFrameCount = 0;
    private long mLastTimestamp = 0;

    private IStepCallback callback;

    public void fps_step() {
        if(mFrameCount % 120 == 0) {
            long time = System.currentTimeMillis();
            if(0 != mLastTimestamp) {
                // Example: 120 frames over 2000 ms gives 120*1000/2000 = 60 fps. The first window
                // has no start time yet, so it only records one.
                float fps = (mFrameCount * 1000.0F / (time - mLastTimestamp));
                if (null != callback) callback.onStepCallback(fps);
            }
            mLastTimestamp = time;
            mFrameCount = 0;
        }
        ++mFrameCount;
    }

    public void setFpsListener(IStepCallback cb) {
        callback = cb;
    }
}
