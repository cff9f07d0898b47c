/*
 * Click handler on the user management screen that opens a password page chosen by
 * UserManageActivity's password flag and passes the user name as the "userName" extra.
 */
package app.auth;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;
import com.cmcc.migusso.sdk.activity.SetPasswordActivity;
import com.cmcc.migusso.sdk.activity.UserManageActivity;

/**
 * 用户管理页面事件处理
 */
public final class
        UserManageClickListener implements android.view.View.OnClickListener {

    private UserManageActivity activity;


    /**
     * 初始化事件处理对象
     *
     * @param userManageActivity 需要处理的activity
     */
    public UserManageClickListener(UserManageActivity userManageActivity) {
        this.activity = userManageActivity;
    }


    // 根据密码标志打开设置密码或修改密码页面
    public final void onClick(View v) {
        // A null or empty flag, or any value other than "1" and "0", makes the click do nothing.
        if (!TextUtils.isEmpty(UserManageActivity.getPasswordFlag(activity))) {
            if ("1".equals(UserManageActivity.getPasswordFlag(activity))) {
                // 打开设置密码页面
                final Intent setPasswordIntent = new Intent();
                setPasswordIntent.putExtra("userName",
                        UserManageActivity.getUserName(activity));
                setPasswordIntent.setClass(activity,
                        SetPasswordActivity.class);
                // The distinct request codes, 102 here and 101 for the change page, are what the
                // activity's result callback receives, so it can tell which page returned.
                activity.startActivityForResult(setPasswordIntent, 102);
            } else if ("0".equals(UserManageActivity.getPasswordFlag(activity))) {
                // 打开修改密码页面
                final Intent updatePasswordIntent = new Intent();
                updatePasswordIntent.putExtra("userName",
                        UserManageActivity.getUserName(activity));
                updatePasswordIntent.setClass(activity,
                        ChangePasswordActivity.class);
                activity.startActivityForResult(updatePasswordIntent, 101);
            }
        }
    }
}
