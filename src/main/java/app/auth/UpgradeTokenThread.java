/*
 * Background thread that parses the upgrade token and reports to the upgrade activity's handler.
 * On success it runs afterLogin and posts message 23, and on failure it posts 22 with an error
 * text. It stops if the activity is gone or finishing. Without a token process it posts 22 with no
 * text, so the handler just closes the screen.
 */
package app.auth;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class UpgradeTokenThread extends Thread {
    
	private WeakReference<Context> contextRef = null;
    private String token;
    
    public UpgradeTokenThread(Context context, String token){
    	contextRef = new WeakReference<Context>(context);
        this.token = token;
    }
    
	@Override
	public final void run() {
        UpgradeUserActivity activity = (UpgradeUserActivity)contextRef.get();
        if(activity == null || activity.isFinishing()) {
        	SdkLog.errorTagged("UpgradeUserActivity", " is  null or finish");
            return;
        }
		if (UpgradeUserActivity.getTokenProcess(activity) == null) {
			SdkLog.debugTagged("UpgradeUserActivity", "mTokenProcess is null");
			UpgradeUserActivity.getHandler(activity).sendEmptyMessage(22);
			return;
		}
		JSONObject uijson = UpgradeUserActivity.getTokenProcess(activity).parseToken(token);
		// A null parse, or a login cancelled through SdkConfig.useSmsLogin, ends the thread
		// without posting anything.
		if (uijson == null || SdkConfig.getInstance().useSmsLogin) {
			return;
		}
		SdkLog.debugTagged("UpgradeUserActivity", uijson.toString());
		boolean isSuccess = uijson.optBoolean("result");
		int errorCode = uijson.optInt("errorCode");
		String errorString = uijson.optString("errorString");
		if (isSuccess) {
			// On success afterLogin runs before message 23 is posted; on failure it runs after
			// message 22 is posted.
			UpgradeUserActivity.getTokenProcess(activity).afterLogin(uijson);
			if(UpgradeUserActivity.getHandler(activity) != null){
				UpgradeUserActivity.getHandler(activity).sendEmptyMessage(23);
			}
		} else {
			Message msg = Message.obtain();
			msg.what = 22;
			if (!TextUtils.isEmpty(errorString)) {
				msg.obj = errorString;
			} else {
				// An empty errorString is replaced by a fixed failure text, which the handler's 22
				// case shows in a dialog.
				msg.obj = new String("登录失败");
			}
			if(UpgradeUserActivity.getHandler(activity) != null) {
				UpgradeUserActivity.getHandler(activity).sendMessage(msg);
			}
			UpgradeUserActivity.getTokenProcess(activity).afterLogin(uijson);
		}
	}
	
}
