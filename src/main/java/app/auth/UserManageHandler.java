/*
 * Handler for UserManageActivity that holds the activity weakly and acts on message codes: 17
 * refreshes user info, 18 logs a query error, 20 shows a success tip and reloads the avatar from
 * the server, and 21 and 22 show an ErrorMessageDialog with the message text. Each message that
 * reaches a live activity first dismisses the loading indicator, whatever its code.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.UserManageActivity;

import java.lang.ref.WeakReference;

/**
 * 用户管理页面事件处理
 *
 */
public final class UserManageHandler extends Handler {


    /**
     * Weak so queued messages do not keep a closed activity alive; the context must be a
     * UserManageActivity, or the cast in handleMessage throws before the try block.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * 初始化事件处理对象.
     *
     * @param context 对应的上下文
     */
    public UserManageHandler(Context context) {
        super();
        contextRef = new WeakReference<Context>(context);
    }



    @Override
    public void handleMessage(Message msg) {
        final UserManageActivity activity = (UserManageActivity) contextRef.get();
        // Messages that arrive after the activity is collected or while it is finishing are only
        // logged.
        if (null != activity && !activity.isFinishing()) {
            try {
                final int what = msg.what;
                activity.dismissLoading();

                switch (what) {
                    case 17:
                        UserManageActivity.refreshUserInfo(activity);
                        break;
                    case 18:
                        if (msg.obj != null) {
                            SdkLog.debugTagged(
                                    "Query UserInfo Error ",
                                    "resultCode : " + msg.arg1 + " resultString ：" + msg.obj.toString()
                            );
                        }
                        break;
                    case 20:
                        activity.showTip("头像修改成功");
                        // Only a non-empty obj replaces the avatar path; the task runs with true,
                        // so it skips the local cache and on success also resets the title bar
                        // background.
                        if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                            UserManageActivity.setAvatarPath(activity, msg.obj.toString());
                            AvatarLoadTask task = new AvatarLoadTask(activity, UserManageActivity.getAvatarView(activity),
                                    UserManageActivity.getAvatarUrl(activity));
                            task.execute(true);
                        }
                        break;
                    case 21:
                    case 22:
                        // A null obj throws here inside the try and is only logged, so no dialog
                        // is shown.
                        ErrorMessageDialog messageDialog = new ErrorMessageDialog(
                                activity, msg.obj.toString());
                        UserManageActivity.setMessageDialog(activity, messageDialog);
                        UserManageActivity.getMessageDialog(activity).show();
                        break;
                    default: break;
                }
            } catch (Exception e) {
                SdkLog.errorTaggedWithThrowable("UserManageActivity",
                        e.getLocalizedMessage(), e);
            }
        } else {
            SdkLog.errorTagged("UserManageActivity", "is null or finish");
        }
    }
}
