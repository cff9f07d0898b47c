/*
 * Dispatcher for the SMS login activity. Listeners, threads and the countdown task post numbered
 * messages here, and handleMessage applies them to the views on the handler's thread. Message 16
 * ends a successful login, 17 and 18 drive the resend countdown, and 19 and 20 show errors from
 * the code request and from the login. Messages are dropped once the activity is gone or
 * finishing.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.SmsLoginActivity;

import java.lang.ref.WeakReference;

/**
 * handler
 * 
 */
public final class SmsLoginHandler extends Handler {
	
    /**
     * Held weakly, so a queued message does not keep a closed activity reachable.
     */
    private WeakReference<Context> contextRef = null;
    
    public SmsLoginHandler(Context context){
    	contextRef = new WeakReference<Context>(context);
    }

    @Override
    public final void handleMessage(Message msg) {
    	
    	// The cast assumes the handler was built with a SmsLoginActivity; any other context throws
    	// ClassCastException here, outside the try block.
    	SmsLoginActivity activity = (SmsLoginActivity)contextRef.get();
        if(activity == null || activity.isFinishing()) {
            SdkLog.errorTagged("SmsLoginActivity", "is null or finish");
            return;
        }
        try {

            switch (msg.what) {
	            case 16:
	                // With both a result string and an implicit flag present the protocol dialog
	                // is shown; otherwise the login returns RESULT_OK at once.
	                if (!TextUtils.isEmpty(SmsLoginActivity.getResultString(activity))
	                        && !TextUtils.isEmpty(SmsLoginActivity.getImplicitFlag(activity))) {
	                    SmsLoginActivity.showProtocolDialog(activity);
	                } else {
	                	activity.setResult(Activity.RESULT_OK);
	                	activity.finish();
	                }
	                break;
	            case 17:
	            	// The text shows the count before it is decremented; for example, remaining 60
	            	// shows "60秒后重新获取" and leaves 59 for the next tick.
	            	SmsLoginActivity.getSmsButtonOf(activity).setText(
	                        String.format("%d秒后重新获取",
	                                SmsLoginActivity.getRemainingSeconds(activity)));
	            	SmsLoginActivity.decrementRemainingSeconds(activity);
	            	SmsLoginActivity.getSmsButtonOf(activity).setEnabled(false);
	                break;
	            case 18:
	                // Cancelling and clearing the timer stops further ticks. The count is then
	                // reset to the total, so the next code request starts a full countdown.
	                if (SmsLoginActivity.getCountDownTimer(activity) != null) {
	                    SmsLoginActivity.getCountDownTimer(activity).cancel();
	                    SmsLoginActivity.setCountDownTimer(activity, null);
	                }
	                SmsLoginActivity.setRemainingSeconds(activity, SmsLoginActivity.getTotalCountdown(activity));
	                SmsLoginActivity.getSmsButtonOf(activity).setText(" 获取验证码");
	                // The button is re-enabled only when the phone-from-intent flag is set;
	                // otherwise it stays disabled.
	                if (SmsLoginActivity.isPhoneFromIntent(activity)) {
	                	SmsLoginActivity.getSmsButtonOf(activity).setEnabled(true);
	                }
	                break;
	            case 19:
	                // arg1 carries the result code and obj the text. A message without text skips
	                // the error display but still re-enables the button.
	                if (msg.obj != null) {
	                	SmsLoginActivity.handleErrorCode(activity, activity, msg.arg1, msg.obj.toString());
	                }
	                if (SmsLoginActivity.isPhoneFromIntent(activity)) {
	                	SmsLoginActivity.getSmsButtonOf(activity).setEnabled(true);
	                }
	                break;
	            case 20:
	                if (msg.obj != null) {
	                	SmsLoginActivity.handleErrorCode(activity, activity, msg.arg1, msg.obj.toString());
	                }
	    			// Loading is dismissed on every login failure, even when there is no text to
	    			// show.
	    			activity.dismissLoading();
	                break;
	            default:
	            	break;
            }
        } catch (Exception ex) {
            // Any exception from the view updates is logged and swallowed, so later messages are
            // still handled.
            SdkLog.errorTaggedWithThrowable("SmsLoginActivity", ex.getLocalizedMessage(), ex);
        }
    }
    
}
