/*
 * Asks a provider to supply a bitmap through the given callback.
 */
package com.cmcc.vrlib.listeners;

public interface IBitmapProvider {
    void onProvideBitmap(IBitmapCallback callback);
}
