/*
 * Receives the Surface once it is ready for use.
 */
package com.cmcc.vrlib.listeners;

import android.view.Surface;

public interface IOnSurfaceReadyCallback {

    void onSurfaceReady(Surface surface);
}
