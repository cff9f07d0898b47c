package com.cmcc.migupaysdk.interfaces;

/**
 * Gets the errors of InvokeMyMigu as an XML request with code and message.
 */
public interface MyMiguErrorCallBack {
    void handleErrorInfo(String errorXml);
}
