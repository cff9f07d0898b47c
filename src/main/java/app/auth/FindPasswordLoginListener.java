/*
 * Handles the result of the automatic login after a password reset. A null result, a resultCode
 * other than 102000, and 102000 itself lead to three paths. Each path posts to the activity's
 * handler (20 with text on failure, 21 on success), reports an auth event spanning startTime to
 * now, and broadcasts a status. Handler posts are skipped when no handler exists, but the event is
 * still reported.
 */
package app.auth;

import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * 自动登录结果监听
 * 
 */
public final class FindPasswordLoginListener implements TokenListener {
    private FindPasswordActivity activity;
    /**
     * The login start time in milliseconds; it is reported with the completion time so the event
     * records the span between them.
     */
    private long startTime;

    /** 初始化. */
    public FindPasswordLoginListener(FindPasswordActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onGetTokenComplete(JSONObject result) {
        // With no response there is no code, so failure is posted with empty text and the
        // broadcast uses status 1.
        if (result == null) {
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = new String("");
            if (FindPasswordActivity.getHandler(activity) != null) {
                FindPasswordActivity.getHandler(activity).sendMessage(msg);
            }
            EventReporter.reportAuthEvent(activity.context,
                    FindPasswordActivity.getPhoneNumber(activity), startTime,
                    System.currentTimeMillis(),
                    GetResultStatus.FAIL, ActionResultCode.FAIL, "");
            // The null branch reports and broadcasts with empty text.
            SsoUtils.broadcastEvent(activity.context, "",
                    FindPasswordActivity.getPhoneNumber(activity), 1, "");

        } else {
            // A missing resultCode defaults to -1 and so takes the failure branch.
            int statusCode = result.optInt("resultCode", -1);
            // Broadcast before the success check, so every non-null result is broadcast with its
            // raw code and resultString.
            SsoUtils.broadcastEvent(activity.context, "",
                    FindPasswordActivity.getPhoneNumber(activity), statusCode, result.optString("resultString"));
            if (statusCode != 102000) {
                Message msg = Message.obtain();
                msg.what = 20;
                msg.arg1 = statusCode;
                // A local message for the code takes precedence; if getErrorMessage returns empty
                // text, the server's resultString is shown instead.
                String errorMsg = FindPasswordActivity.getErrorMessage(statusCode);
                if (TextUtils.isEmpty(errorMsg)) {
                    msg.obj = result.optString("resultString");
                } else {
                    msg.obj = errorMsg;
                }
                if (FindPasswordActivity.getHandler(activity) != null) {
                    FindPasswordActivity.getHandler(activity).sendMessage(msg);
                }
                // String.valueOf(msg.obj) reports the same text that the handler is given to show.
                EventReporter.reportAuthEvent(activity.context,
                        FindPasswordActivity.getPhoneNumber(activity), startTime,
                        System.currentTimeMillis(),
                        GetResultStatus.FAIL, ActionResultCode.FAIL, String.valueOf(msg.obj));
            } else {
                // Success carries no text or arg1; the handler acts on code 21 alone.
                Message msg = Message.obtain();
                msg.what = 21;
                if (FindPasswordActivity.getHandler(activity) != null) {
                    FindPasswordActivity.getHandler(activity).sendMessage(msg);
                }
                EventReporter.reportAuthEvent(activity.context,
                        FindPasswordActivity.getPhoneNumber(activity), startTime,
                        System.currentTimeMillis(),
                        GetResultStatus.SUCCESS, ActionResultCode.SUCCESS, "");
            }
        }

    }

}
