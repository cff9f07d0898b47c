/*
 * Static helpers that start PushService with intents built from its extras and switch the Baidu
 * push SDK on and off. The client start and exit notices re-register the splash and subscription
 * alarms. The subscription notices pose as alarms so a handler runs at once.
 */
package cn.zendarel.miguhui.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.zendarel.miguhui.app.MiguApplication;

import com.baidu.android.pushservice.PushManager;

import elmero.util.cypher.CryptSharedPreferences;

public final class PushServiceUtils {

    /**
     * 客户端启动时通知pushservice
     * @param cxt
     */
    public static void notifyClientStart(Context cxt){
        // Start and exit send the same START_BY_CLIENT intent. The service refreshes the splash
        // and subscription alarms either way, or every alarm if this is the first command of a
        // fresh service instance.
        notifyClientExit(cxt);
    }

    /**
     * 客户端退出时通知pushservice
     * @param cxt
     */
    public static void notifyClientExit(Context cxt){
        PushServiceUtils.startPushService(cxt, PushService.START_BY_CLIENT, null);
    }

    public static void notifyLiveSubscribe(Context cxt){
        Intent intent =new Intent(cxt, PushService.class);
        // Marking the intent as an alarm makes the service run this type's onPush right away
        // instead of at its scheduled time.
        intent.putExtra(PushService.EXTRA_START_BY, PushService.START_BY_ALARM);
        intent.putExtra(PushService.EXTRA_PUSH_TYPE, PushService.PUSH_TYPE_LIVESUBSCRIBE);
        cxt.startService(intent);
    }

    public static void notifySaleSubscribe(Context cxt){
        Intent intent =new Intent(cxt, PushService.class);
        intent.putExtra(PushService.EXTRA_START_BY, PushService.START_BY_ALARM);
        intent.putExtra(PushService.EXTRA_PUSH_TYPE, PushService.PUSH_TYPE_SALESUBSCRIBE);
        cxt.startService(intent);
    }

    /**
     * 启动pushservice
     * @param cxt
     * @param startBy {@link PushService#START_BY_ALARM },{@link PushService#START_BY_BOOT}
     */
    static void startPushService(Context cxt,int startBy,String reason){
        // The reason argument is not used, and no push type extra is added.
        Intent i =new Intent(cxt, PushService.class);
        i.putExtra(PushService.EXTRA_START_BY, startBy);
        cxt.startService(i);
    }

    public static boolean isBaiduPushEnabled(Context ctx) {
        SharedPreferences prefrences = CryptSharedPreferences.getDefaultSharedPreferences(ctx);
        // Returns true when the key has never been stored.
        return prefrences.getBoolean("NET_PUSH_ENABLE", true);
    }


    public static void startBaiduPushService(Context cxt) {
        String apikey = MiguApplication.getConfig(cxt).getBaiduKey();
        // The API key comes from the app's config, and the application context is passed on.
        PushManager.startWork(cxt.getApplicationContext(), 0, apikey);
    }


    public static void stopBaiduPushService(Context cxt) {
        PushManager.stopWork(cxt.getApplicationContext());
    }
}
