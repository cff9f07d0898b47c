package com.cmcc.migusso.sdk.common;

/**
 * Visitor callback handed to MiguAuthApi.setVisitorCallBack; nothing calls into it yet.
 */
public interface JSONCallBack {
}
