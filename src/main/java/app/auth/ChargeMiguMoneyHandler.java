/*
 * Handles HTTP replies for the migu money charge screen. It dismisses the activity's progress
 * dialog, then passes a code-1 reply body to ChargeMiguMoneyActivity.handleChargeResponse. Code
 * 9999 (timeout) and code 9998 (server 500) only show toasts. The activity is held weakly, so a
 * message that arrives after the activity is collected is dropped.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.ChargeMiguMoneyActivity;

import java.lang.ref.WeakReference;

public final class ChargeMiguMoneyHandler extends Handler
{
	/**
	 * Weak reference, so a pending message does not keep the activity alive.
	 */
	private WeakReference<Context> contextRef = null;

	public ChargeMiguMoneyHandler(Context context)
	{
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// The context must be a ChargeMiguMoneyActivity, because the cast fails otherwise.
		ChargeMiguMoneyActivity activity = (ChargeMiguMoneyActivity) contextRef.get();
		if (activity != null)
		{
			ChargeMiguMoneyActivity.getProgressDialog(activity).dismiss();
			if (msg.what == 1)
			{
				ChargeMiguMoneyActivity.handleChargeResponse(activity, String.valueOf(msg.obj));
			}
			else if (msg.what == 9999)
			{
				Toast.makeText(activity, SsoUtils.getStringId(activity, "net_error"), Toast.LENGTH_SHORT).show();
				SdkLog.debugTagged(ChargeMiguMoneyActivity.getTag(activity), "http请求超时");
			}
			else if (msg.what == 9998)
			{
				Toast.makeText(activity, SsoUtils.getStringId(activity, "system_error"), Toast.LENGTH_SHORT).show();
				SdkLog.debugTagged(ChargeMiguMoneyActivity.getTag(activity), "http请求返回500");
			}
		}
	}
}
