package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the entry class of Baidu's push SDK (not served by any registry). There is no push
 * cloud here: startWork binds at once on this device, giving the app a channel id kept in the
 * stand-in's preferences, and reports it to the app's PushMessageReceiver (ACTION_RECEIVE,
 * method_bind); stopWork unbinds the same way. Messages reach the app as ACTION_MESSAGE
 * broadcasts (see PushMessageReceiver).
 */
public class PushManager {
    private static final String PREFS = "baidu_push_standin";

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent i = result(context, PushMessageReceiver.METHOD_BIND);
        if (TextUtils.isEmpty(apiKey)) {
            i.putExtra(PushMessageReceiver.EXTRA_ERROR, 30601); // no api key: bind fails
        } else {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String channel = sp.getString("channel_id", null);
            if (channel == null) {
                channel = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
                sp.edit().putString("channel_id", channel).putString("api_key", apiKey).apply();
            }
            i.putExtra(PushMessageReceiver.EXTRA_APPID, apiKey);
            i.putExtra(PushMessageReceiver.EXTRA_USER_ID, channel);
            i.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channel);
        }
        context.sendBroadcast(i);
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        context.sendBroadcast(result(context, PushMessageReceiver.METHOD_UNBIND));
    }

    private static Intent result(Context context, String method) {
        Intent i = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        i.setPackage(context.getPackageName());
        i.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        i.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        return i;
    }
}
