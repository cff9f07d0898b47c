/*
 * Runs a token login for FindPasswordActivity off the main thread and reports back through the
 * activity's handler with codes 22 and 23. It holds the activity weakly, parses the token through
 * the activity's token process, and passes the parsed result to afterLogin. Once
 * LoginCancelListener has set useSmsLogin, a parsed result is dropped and no message is sent.
 */
package app.auth;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 执行token登录请求线程
 */
public final class TokenLoginThread extends Thread {
    private WeakReference<Context> contextRef = null;
    private String token = "";

    public TokenLoginThread(Context context, String token) {
        this.contextRef = new WeakReference(context);
        this.token = token;
    }

    public final void run() {
        FindPasswordActivity activity = (FindPasswordActivity) contextRef.get();

        // If the activity is gone, only a log line is written, because the handler is reached
        // through the activity.
        if (activity == null || activity.isFinishing()) {
            SdkLog.errorTagged("FindPasswordActivity", "is null or finish");
        } else if (FindPasswordActivity.getTokenProcess(activity) == null) {
            SdkLog.debugTagged("FindPasswordActivity", "mTokenProcess is null");
            if (FindPasswordActivity.getHandler(activity) != null) {
                FindPasswordActivity.getHandler(activity).sendEmptyMessage(22);
            }
        } else {
            JSONObject tokenResult = FindPasswordActivity.getTokenProcess(activity).parseToken(this.token);
            // A null result or a set useSmsLogin flag ends the thread without sending any message.
            if (tokenResult != null && !SdkConfig.getInstance().useSmsLogin) {
                SdkLog.debugTagged("FindPasswordActivity", tokenResult.toString());
                boolean success = tokenResult.optBoolean("result");
                String errorString = tokenResult.optString("errorString");
                if (success) {
                    // On success, afterLogin runs before code 23 is posted. On failure, the code
                    // 22 message is posted first and afterLogin runs after it.
                    FindPasswordActivity.getTokenProcess(activity).afterLogin(tokenResult);
                    if (FindPasswordActivity.getHandler(activity) != null) {
                        FindPasswordActivity.getHandler(activity).sendEmptyMessage(23);
                    }
                } else {
                    Message errMsg = Message.obtain();
                    errMsg.what = 22;
                    if (!TextUtils.isEmpty(errorString)) {
                        errMsg.obj = errorString;
                    } else {
                        // A fixed failure text is used when the result carries no errorString.
                        errMsg.obj = new String("登录失败");
                    }
                    if (FindPasswordActivity.getHandler(activity) != null) {
                        FindPasswordActivity.getHandler(activity).sendMessage(errMsg);
                    }
                    FindPasswordActivity.getTokenProcess(activity).afterLogin(tokenResult);
                }
            }
        }
    }
}
