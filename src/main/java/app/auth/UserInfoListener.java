/*
 * Copies the user profile from a reply into the user management activity and tells its handler to
 * refresh, or passes the failure on. A resultCode of 102000 stores avatar, nickname, msisdn, email
 * and implicit, then posts 17. Any other code posts 18 with the code in arg1 and the server's
 * resultString as text.
 */
package app.auth;

import android.os.Message;

import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * 用户信息监听
 * 
 */
public final class UserInfoListener implements TokenListener {
	
	private UserManageActivity activity;
	
	public UserInfoListener(UserManageActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onGetTokenComplete(JSONObject response) {
		// A missing resultCode reads as 0 through optInt, which goes to the failure branch.
		int resultCode = response.optInt("resultCode");
		if (resultCode == 102000) {
			UserManageActivity.setAvatar(activity,
					response.optString("avatar"));
			UserManageActivity.setNickName(activity,
					response.optString("nickname"));
			// An absent msisdn is stored as an empty string by optString, which the phone click
			// handler treats as unbound.
			UserManageActivity.setMsisdn(activity, response.optString("msisdn"));
			UserManageActivity.setEmail(activity, response.optString("email"));
			UserManageActivity.setImplicit(activity, response.optString("implicit"));
			if (UserManageActivity.getHandler(activity) != null) {
				UserManageActivity.getHandler(activity).sendEmptyMessage(17);
			}
		} else {
			String resultString = response.optString("resultString");
			Message msg = Message.obtain();
			msg.what = 18;
			msg.arg1 = resultCode;
			msg.obj = resultString;
			if (UserManageActivity.getHandler(activity) != null) {
				UserManageActivity.getHandler(activity).sendMessage(msg);
			}
		}
	}

}
