/*
 * Sends a nickname change when the submit button is clicked. It does so only when the activity
 * holds a non-empty nickname, a user name and an auth API. The response goes to a
 * NickNameTokenListener that keeps this listener as its owner.
 */
package app.auth;

import android.text.TextUtils;
import android.view.View;

import com.cmcc.migusso.sdk.activity.ChangeNickNameActivity;

/**
 * 修改昵称对应的提交按钮监听器
 */
public final class ChangeNickNameClickListener implements View.OnClickListener {

    /**
     * Package-private because NickNameTokenListener reads the activity through owner.activity.
     */
    final ChangeNickNameActivity activity;

    public ChangeNickNameClickListener(ChangeNickNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 获取新的昵称
        if (!TextUtils.isEmpty(ChangeNickNameActivity.getNickName(activity))
                && ChangeNickNameActivity.getUserName(activity) != null
                && ChangeNickNameActivity.getAuthApi(activity) != null) {
            // 触发修改用户信息的请求
            activity.showLoadingDefault();
            // The nickname sent is the trimmed text that NickNameTextWatcher last stored on the
            // activity, so a field holding only spaces never passes the emptiness check above.
            ChangeNickNameActivity.getAuthApi(activity).changeNickName(activity.appId,
                    activity.appKey, ChangeNickNameActivity.getUserName(activity),
                    ChangeNickNameActivity.getNickName(activity),
                    new NickNameTokenListener(ChangeNickNameClickListener.this));
        }
    }

}
