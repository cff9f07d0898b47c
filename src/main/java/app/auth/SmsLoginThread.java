/*
 * Background thread that parses the login token, reports the outcome and hands it to the SMS login
 * activity's handler. It stops without a trace to the handler if the activity is gone, finishing
 * or has no token process. It also stops if parsing yields null or the login was cancelled through
 * SdkConfig.useSmsLogin. Success posts message 16 and failure posts 20 with an error text; in both
 * cases afterLogin runs and the start time is reset before the message is sent.
 */
package app.auth;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.SmsLoginActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class SmsLoginThread extends Thread {
    
	private WeakReference<Context> contextRef = null;
    private String token;
    
    public SmsLoginThread(Context context, String token){
    	contextRef = new WeakReference<Context>(context);
        this.token = token;
    }

	@Override
	public final void run() {
		
        // The cast assumes the thread was built with a SmsLoginActivity context.
        SmsLoginActivity activity = (SmsLoginActivity)contextRef.get();
        if(activity == null || activity.isFinishing()) {
            SdkLog.errorTagged("SmsLoginActivity", "is nul or finish");
            return;
        }
		
		if (SmsLoginActivity.getTokenProcess(activity) == null) {
			SdkLog.debugTagged("SmsLoginActivity", "mTokenProcess is null");
			return;
		}
        
        JSONObject userJson = SmsLoginActivity.getTokenProcess(activity).parseToken(token);
        
		// A cancel sets useSmsLogin to true, so a token parsed after the user cancelled is
		// discarded here before anything is reported.
		if (userJson == null || SdkConfig.getInstance().useSmsLogin) {
			return;
		}
		
		SdkLog.debugTagged("SmsLoginActivity", userJson.toString());

		boolean result = userJson.optBoolean("result");
		String errorString = userJson.optString("errorString");

		Message msg = Message.obtain();
		if (result) {
			// markLeftLoginScreen and dismissLoading run before the success report, and message 16
			// then lets the handler either finish or show the protocol dialog.
			SmsLoginActivity.markLeftLoginScreen(activity);
			activity.dismissLoading();
			
			// 登录成功上报
            EventReporter.reportAuthEvent(activity,
			SmsLoginActivity.getPhoneNumber(activity),
			SmsLoginActivity.getLoginStartTime(activity),
			System.currentTimeMillis(),
			GetResultStatus.SUCCESS,
			ActionResultCode.SUCCESS,
			"OK");
			
			msg.what = 16;
		} else {
			msg.what = 20;
			// An empty errorString falls back to a fixed failure text, and that same text is sent
			// in the failure report.
			if (!TextUtils.isEmpty(errorString)) {
				msg.obj = errorString;
			} else {
				msg.obj = new String("登录失败");
			}
			
			// 登录失败上报
            EventReporter.reportAuthEvent(activity.context,
			SmsLoginActivity.getPhoneNumber(activity),
			SmsLoginActivity.getLoginStartTime(activity),
			System.currentTimeMillis(),
			GetResultStatus.FAIL,
			ActionResultCode.FAIL,
			String.valueOf(msg.obj));
			
		}
		// afterLogin gets the parsed JSON on both outcomes. The start time is reset only after
		// both reports have used it, and before the handler message goes out.
		SmsLoginActivity.getTokenProcess(activity).afterLogin(userJson);
		SmsLoginActivity.resetLoginStartTime(activity);
		if(SmsLoginActivity.getHandler(activity) != null) { 
			SmsLoginActivity.getHandler(activity).sendMessage(msg);
		}
		
	}
	
}
