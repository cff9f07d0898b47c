/*
 * Wraps a ThirdEventListener; it is the value type of SdkConfig.listenerMap.
 */
package app.auth;

import com.cmcc.migusso.sdk.common.ThirdEventListener;

public final class ThirdEventWrapper {
    public ThirdEventListener listener;

    public ThirdEventWrapper(ThirdEventListener listener) {
        this.listener = listener;
    }
}
