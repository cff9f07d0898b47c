/*
 * When the history popup closes, drops the activity's history adapter, list and popup references
 * and resets the arrow icon to the down drawable. With the adapter gone,
 * EmailSuggestDeleteListener does nothing.
 */
package app.auth;

import android.widget.PopupWindow;

import com.cmcc.migusso.sdk.activity.LoginActivity;

/**
 * 弹出框dismiss后回调
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    private LoginActivity activity;

    public PopupDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    public final void onDismiss() {
        LoginActivity.clearHistoryAdapter(activity);
        LoginActivity.clearHistoryList(activity);
        LoginActivity.clearHistoryPopup(activity);
        LoginActivity.getUsernameArrow(activity).setImageDrawable(activity.getResources().getDrawable(SsoUtils.getDrawableId(activity.context, "sso_down")));
    }
}
