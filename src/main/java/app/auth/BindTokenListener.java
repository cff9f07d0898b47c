/*
 * Handles the reply to a bind-phone SMS code request. A failure becomes message 19 for
 * BindPhoneHandler, and a success starts the once-per-second resend countdown.
 */
package app.auth;

import android.os.Message;

import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.util.Timer;

import org.json.JSONObject;

public final class BindTokenListener implements TokenListener {

	private BindPhoneNumActivity activity;

	public BindTokenListener(BindPhoneNumActivity activity) {
		this.activity = activity;
    }

    @Override
    public void onGetTokenComplete(JSONObject result) {
        // A null result means there was no reply, so a fixed failure text is posted and arg1 stays
        // 0.
        if (result == null) {
			Message message = Message.obtain();
            message.what = 19;
            message.obj = new String("获取短信验证码失败");
			if (BindPhoneNumActivity.getHandle(this.activity) != null) {
				BindPhoneNumActivity.getHandle(this.activity).sendMessage(message);
            }
        } else {
	        int resultCode = result.optInt("resultCode", -1);
            
            // Only 102000 counts as success. A missing resultCode defaults to -1 and is therefore
            // treated as a failure.
            if (resultCode != 102000) {
                Message message = Message.obtain();
                message.what = 19;
		        message.arg1 = resultCode;
		        
                // For code 103510, the reply's smsCode field is shown instead of the looked-up
                // message.
                if (resultCode == 103510) {
                    message.obj = result.optString("smsCode");
                } else {
					message.obj = BindPhoneNumActivity.getResultMessage(resultCode, result);
                }
                
				if (BindPhoneNumActivity.getHandle(this.activity) != null) {
					BindPhoneNumActivity.getHandle(this.activity).sendMessage(message);
                }
	        } else {
				// A daemon timer runs BindCountdownTask at once and then every 1000 ms.
				BindPhoneNumActivity.setTimer(this.activity, new Timer(true));
				BindPhoneNumActivity.getTimer(this.activity).schedule(new BindCountdownTask(this.activity.context), 0, 1000);
            }
            
        }
    }
    
}
