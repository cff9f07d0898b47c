package com.weldazo.sdk.qplus.api;

import android.content.Context;
import android.content.Intent;

import com.gotye.api.GotyeAPI;
import com.weldazo.cssdk.ui.ClientChatActivity;

/**
 * What CSAPIImpl asks of the chat service: log the user in, open the chat screen, bind an account,
 * log out.
 */
class ServiceUtil {
    private static Context sContext;
    private static String sPertainId;

    static void initContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static void initSDK(Context context, String username) {
        GotyeAPI.getInstance().login(username);
    }

    static void startCS(Context context, String extra) {
        Intent intent = new Intent(context, ClientChatActivity.class);
        intent.putExtra("extra", extra);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void stopService(Context context) {
        GotyeAPI.getInstance().logout();
    }

    static void bindAccount(Context context, String pertainID) {
        sPertainId = pertainID;
    }
}
