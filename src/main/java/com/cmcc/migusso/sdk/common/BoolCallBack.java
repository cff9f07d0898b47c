package com.cmcc.migusso.sdk.common;

/**
 * A yes/no answer from a dialog or a finished step.
 */
public interface BoolCallBack {
    void callback(boolean result);
}
