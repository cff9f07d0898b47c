/*
 * Holds a reference to a login activity in a public field so other code can reach that page.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.LoginActivity;

/**
 * 持有登录页面的引用.
 */
public final class AutoCompleteCallback {
    public LoginActivity activity;

    public AutoCompleteCallback(LoginActivity activity) {
        this.activity = activity;
    }
}
