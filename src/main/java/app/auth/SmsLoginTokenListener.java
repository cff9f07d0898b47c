/*
 * Receives the SMS login reply, passes it to the activity, and then reports a login event carrying
 * the phone number, start time, current time and the raw reply. The activity is held weakly, and a
 * reply that arrives after it is gone or finishing is only logged.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.SmsLoginActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * token监听
 * 
 */
public final class SmsLoginTokenListener implements TokenListener {
    
    private WeakReference<SmsLoginActivity> activityRef = null;
    
    public SmsLoginTokenListener(SmsLoginActivity activity){
   		activityRef = new WeakReference<SmsLoginActivity>(activity);
    }

    @Override
    public final void onGetTokenComplete(JSONObject json) {
    	
    	SmsLoginActivity activity = activityRef.get();
        if(activity != null && !activity.isFinishing()) {
        	
            // Loading cancelability is set from the activity's option flag before the result is
            // handled, and the event is reported only after handling.
            activity.setLoadingCancelable(SmsLoginActivity.isOptionEnabled(activity));
            SmsLoginActivity.handleSmsLoginResult(activity, json);
            
			//登录接口统计信息上报
			EventReporter.reportLoginEvent(activity,
					SmsLoginActivity.getPhoneNumber(activity),
					LoginType.SMSLOGIN, ResultCodes.TYPE_ONE,
					SmsLoginActivity.getLoginStartTime(activity),
					System.currentTimeMillis(), json);
            
        } else {
            SdkLog.errorTagged("SmsLoginActivity", "is null or finish...");
        }
    	
    }
    
}
