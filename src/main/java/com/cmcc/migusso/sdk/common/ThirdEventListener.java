package com.cmcc.migusso.sdk.common;

import android.content.Context;

/**
 * Called when the user taps the icon of a third-party login registered with setThirdAuthn.
 */
public interface ThirdEventListener {
    void onCallBack(int eventId, Context context);
}
