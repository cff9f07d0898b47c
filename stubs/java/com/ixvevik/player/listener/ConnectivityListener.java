/*
 * Stand-in for the video player SDK's connectivity callback (com.ixvevik.player.listener), which no
 * registry serves; PlayerBroadcastReceiver calls it when the network changes.
 */
package com.ixvevik.player.listener;

public interface ConnectivityListener {
    void onConnectivityChanged();
}
