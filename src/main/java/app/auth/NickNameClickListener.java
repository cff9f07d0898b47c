/*
 * Click handler that opens the nickname editing screen, passing the activity's current user name
 * and nickname as extras.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import com.cmcc.migusso.sdk.activity.ChangeNickNameActivity;
import com.cmcc.migusso.sdk.activity.UserManageActivity;

/**
 * 点击昵称
 * 
 */
public final class NickNameClickListener implements View.OnClickListener {
	
    private UserManageActivity activity;
    
	public NickNameClickListener(UserManageActivity activity){
	    this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("userName", UserManageActivity.getUserName(activity));
		intent.putExtra("nickName", UserManageActivity.getNickName(activity));
		intent.setClass(activity, ChangeNickNameActivity.class);
		// Request code 97 differs from the 98 and 99 used by the phone click handler, so a result
		// callback can tell these screens apart.
		activity.startActivityForResult(intent,
				97);
	}
	
}
