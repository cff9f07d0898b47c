/*
 * Relays connectivity-change broadcasts to a ConnectivityListener. register installs a receiver
 * for one action on the stored context, onReceive filters for the connectivity action and calls
 * the listener, and unregister removes the receiver.
 */
package com.ixvevik.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.listener.ConnectivityListener;

public class PlayerBroadcastReceiver extends BroadcastReceiver{

    private String logTag = "PlayerBroadcastReceiver";

    private Context context;

    private ConnectivityListener listener;

    public PlayerBroadcastReceiver(Context context, ConnectivityListener listener){
        this.context = context;
        this.listener = listener;
    }

    public void unregister(PlayerBroadcastReceiver player){
        context.unregisterReceiver(player);
    }

    /**
     * Builds a filter that holds only the given action, so each call listens for that single
     * action.
     */
    public void register(PlayerBroadcastReceiver receiver, String action){
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onReceive(Context context,Intent intent){
        String action = intent.getAction();
        MGLog.d(logTag,"intentAction="+action);
        // Other actions are only logged, and the listener is optional, so it may be null.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if(listener != null){
                listener.onConnectivityChanged();
            }
        }
    }
}
