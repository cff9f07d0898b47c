/*
 * Switches the login page between two layouts based on messages whose obj must be the text of an
 * integer. Message 1 hides the logo and puts a 30dp top margin above the name area. Message 2
 * brings the logo back with a zero margin. The activity is held weakly, and messages are ignored
 * once it is gone or finishing.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.cmcc.migusso.sdk.activity.LoginActivity;

import java.lang.ref.WeakReference;

/**
 * 登录页面logo显示切换
 */
public final class LoginLayoutHandler extends Handler {
    private WeakReference<Context> activityRef;

    public LoginLayoutHandler(Context context) {
        this.activityRef = new WeakReference(context);
    }

    public final void handleMessage(Message message) {
        super.handleMessage(message);
        LoginActivity activity = (LoginActivity) activityRef.get();

        if (activity == null || activity.isFinishing()) {
            SdkLog.errorTagged("LoginActivity", "is null or finish...");
            return;
        }

        if (Integer.valueOf(message.obj.toString()) == 2) { //改变布局计时
            // Both times are set through static setters that take no activity. A 2 arriving 50 ms
            // after the last 1 leaves the layout unchanged, while one arriving 100 ms or more
            // after it restores the logo.
            LoginActivity.setLastActionTime(System.currentTimeMillis());
            //显示logo并取消用户名区域上边距
            if (LoginActivity.getLastActionTime() - LoginActivity.getLastLoginTime() >= 100L) {
                LoginActivity.getLogoView(activity).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams userNameLayout = (LinearLayout.LayoutParams) LoginActivity.getUsernameLayout(activity).getLayoutParams();
                userNameLayout.topMargin = SsoUtils.dipToPx(activity, 0.0F);
            }
        } else if (Integer.valueOf(message.obj.toString()) == 1) { //计时初始化
            LoginActivity.setLastLoginTime(System.currentTimeMillis());
            //隐藏logo
            LoginActivity.getLogoView(activity).setVisibility(View.GONE);
            LinearLayout.LayoutParams userNameLayout = (LinearLayout.LayoutParams) LoginActivity.getUsernameLayout(activity).getLayoutParams();
            userNameLayout.topMargin = SsoUtils.dipToPx(activity, 30.0F);
        }
    }
}
