/*
 * Token listener that hands every reply, null included, straight to the user management activity's
 * result handling, with no checks of its own.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * Token监听
 * 
 */
public final class UserManageTokenListener implements TokenListener {
    
	private UserManageActivity activity;
	
	public UserManageTokenListener(UserManageActivity activity){
	    this.activity = activity;
	}
	
    @Override
    public final void onGetTokenComplete(JSONObject response) {
        UserManageActivity.handleTokenResult(activity, response);
    }
    
}
