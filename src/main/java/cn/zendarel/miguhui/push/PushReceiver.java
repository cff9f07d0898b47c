/*
 * Starts the push service from broadcasts. It passes PushServiceUtils.startPushService a code
 * chosen by the action: 2 after boot, 4 on a connectivity change and 0 for any other action,
 * always with null as the last argument.
 */
package cn.zendarel.miguhui.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import elmero.util.AspLog;

public class PushReceiver extends BroadcastReceiver 
{
	private static final String TAG = "MiguhuiPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		AspLog.d(TAG, "onReceive action :" + action);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) 
		{
			PushServiceUtils.startPushService(context, 2, null);
		}
		else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			PushServiceUtils.startPushService(context, 4, null);
		}
		else 
		{
			// check push service
			PushServiceUtils.startPushService(context, 0, null);
		}
	}
}
