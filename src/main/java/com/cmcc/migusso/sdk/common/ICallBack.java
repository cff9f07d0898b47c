package com.cmcc.migusso.sdk.common;

/**
 * A plain notification without a value.
 */
public interface ICallBack {
    void callback();
}
