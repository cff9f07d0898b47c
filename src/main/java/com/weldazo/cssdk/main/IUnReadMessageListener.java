package com.weldazo.cssdk.main;

/**
 * Told how many customer-service messages are unread.
 */
public interface IUnReadMessageListener {
    void onUnReadMessage(int count);
}
