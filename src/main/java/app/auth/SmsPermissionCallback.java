/*
 * Continues an SMS login after a yes/no answer. On true it checks SEND_SMS and, if the permission
 * is granted, asks the activity to log in with the 'datasms' type. On false it dismisses the
 * loading view.
 */
package app.auth;

import android.Manifest;
import android.content.Context;

import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.common.BoolCallBack;

/**
 * 发短信权限默认处理
 */
public final class SmsPermissionCallback implements BoolCallBack {
    private LoginActivity activity;
    private Context context;

    public SmsPermissionCallback(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public final void callback(boolean success) {
        boolean hasPermission = false;
        if (success) {
            hasPermission = LoginActivity.checkPermissionFor(activity, context, Manifest.permission.SEND_SMS);
            // If the permission is missing, nothing else happens here and the loading view stays
            // up.
            if (hasPermission) {
                LoginActivity.requestLogin(activity, "datasms");
            }
        } else {
            activity.dismissLoading();
        }
    }
}
