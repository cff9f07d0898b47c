/*
 * Stand-in for the QQ SDK (QQ's SDK and app can't be had here). shareToQQ answers as QQ would once the
 * user has shared: a share with a title and an http(s) target gets onComplete with {"ret":0}, any other
 * onError. The answer also comes back as an activity result (request code 10103) that
 * onActivityResultData hands to the listener given there.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    static final String KEY_RESPONSE = "key_response";
    static final String KEY_ERROR_CODE = "key_error_code";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String title = params.getString("title");
        String target = params.getString("targetUrl");
        boolean ok = !TextUtils.isEmpty(title) && target != null
                && (target.startsWith("http://") || target.startsWith("https://"));
        Intent data = new Intent();
        if (ok) {
            data.putExtra(KEY_ERROR_CODE, 0);
            data.putExtra(KEY_RESPONSE, "{\"ret\":0}");
        } else {
            data.putExtra(KEY_ERROR_CODE, -6);
            data.putExtra(KEY_RESPONSE, "title or targetUrl missing");
        }
        onActivityResultData(REQUEST_QQ_SHARE, Activity.RESULT_OK, data, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int code = data.getIntExtra(KEY_ERROR_CODE, 0);
        String response = data.getStringExtra(KEY_RESPONSE);
        if (code != 0) {
            listener.onError(new UiError(code, response, null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }
}
