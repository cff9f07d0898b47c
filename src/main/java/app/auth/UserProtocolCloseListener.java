/*
 * Click listener that finishes the UserProtocolActivity it was constructed with, closing the
 * protocol screen whichever view was clicked.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.UserProtocolActivity;

/**
 * 协议浏览器关闭
 *
 */
public final class UserProtocolCloseListener implements android.view.View.OnClickListener {

    private UserProtocolActivity activity;

    /**
     * 初始化事件对象
     *
     * @param userProtocolActivity 关闭协议浏览器的activity
     */
    public UserProtocolCloseListener(UserProtocolActivity userProtocolActivity) {
        super();
        this.activity = userProtocolActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
