/*
 * Click handler that closes the user management screen by finishing its activity, with no result
 * set first.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.UserManageActivity;

/**
 * 点击关闭
 * 
 */
public final class UserManageCloseClickListener implements View.OnClickListener {
    
    private UserManageActivity activity;
	
	public UserManageCloseClickListener(UserManageActivity activity){
	    this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
}
