/*
 * Told when an interactive mode code is not supported.
 */
package com.cmcc.vrlib.listeners;

public interface INotSupportCallback {

    void onNotSupport(int interactiveMode);
}
