package com.cmcc.migusso.sdk.auth;

import org.json.JSONObject;

/**
 * Receives the result JSON of an SSO request (resultCode 102000 on success).
 */
public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
