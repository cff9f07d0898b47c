/*
 * Click listener that finishes the VerifyOldPhoneActivity it was constructed with, closing that
 * screen whichever view was clicked.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.VerifyOldPhoneActivity;

/**
 * VerifyOldPhoneActivity界面关闭事件处理
 *
 */
public final class VerifyOldPhoneCloseListener implements View.OnClickListener {

    private VerifyOldPhoneActivity activity;


    /**
     * 初始化事件处理对象
     *
     * @param verifyOldPhoneActivity 需要处理事件的activity
     */
    public VerifyOldPhoneCloseListener(VerifyOldPhoneActivity verifyOldPhoneActivity) {
        this.activity = verifyOldPhoneActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
