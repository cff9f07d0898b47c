package com.cmcc.migusso.sdk.common;

import org.json.JSONObject;

/**
 * The host app's part of a login: it turns the SSO token into the app's own user data
 * (parseToken, run off the main thread), takes the finished result (afterLogin) and hears
 * when the user gives up logging in (loginCancel).
 */
public interface TokenProcess {
    JSONObject parseToken(String token);

    void afterLogin(JSONObject result);

    void loginCancel(boolean cancel);
}
