/*
 * Reads a local image file into memory, hex-encodes it and sends it with an RSA-encrypted login id
 * as a user-management request. On success it decrypts the returned value and hands it to the
 * listener. The constructor only stores inputs and starts a tracking point. buildParams either
 * fills authParams and params or reports an error code and returns early. handleResponse maps the
 * server's resultCode to a callback, and recordResponse copies the request and selected response
 * headers into logJson.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class AvatarUploadTask extends BaseHttpRequest {
    private String avatarPath;
    private String encAvatar;
    private String loginId;

    public AvatarUploadTask(Context context, String userInfo, String avatarPath, String callbackUrl) {
        super(context, "AS", AppConfig.getUserManageUrl(), "UserManage", callbackUrl);
        this.loginId = userInfo;
        this.avatarPath = avatarPath;
        TrackPointLogger.getInstance(this.context).startTrackPoint(this.type, AppConfig.getUserManageUrl(), userInfo, null);
    }

    @Override
    protected final void buildParams() {
        // Stays null when the file does not exist, so the null check below reports 102402 for a
        // missing file, while a read failure is reported as 102403 from the catch.
        byte[] byteArray = null;
        try {
            File file = new File(this.avatarPath);
            if (file.exists()) {
                InputStream fileInputStream = new FileInputStream(file);
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Copies the file in 1024-byte chunks until read returns -1; for example, a
                // 2500-byte file takes reads of 1024, 1024 and 452 bytes.
                while (true) {
                    int count = fileInputStream.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    byteBuffer.write(buffer, 0, count);
                }
                byteBuffer.close();
                fileInputStream.close();
                byteBuffer.flush();
                byteArray = byteBuffer.toByteArray();
            } else {
                SdkLog.warnTagged("upload avatar", "file is not exists");
            }
        } catch (Exception e) {
            notifyResult(102403);
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            return;
        }
        if (byteArray == null) {
            notifyResult(102402);
            return;
        }
        // The hex text of the whole file is what gets sent as encavatar.
        this.encAvatar = SsoUtils.bytesToHex(byteArray);
        if (TextUtils.isEmpty(this.loginId) || TextUtils.isEmpty(this.encAvatar)) {
            notifyResult(102403);
            return;
        }
        // The login id goes encrypted into authParams while the avatar goes into params; these are
        // two separate maps held by the base class.
        this.authParams.put("encloginid", RsaUtil.getInstance(this.context).encryptWithServerKey(this.loginId));
        this.params.put("encavatar", this.encAvatar);
    }

    @Override
    protected final void handleResponse(Map<String, String> responseMap) {
        // A missing resultCode is reported as 102222 before any parsing, since Integer.valueOf
        // would otherwise get null.
        if (!responseMap.containsKey("resultCode")) {
            notifyResult(102222);
            return;
        }
        // A non-numeric resultCode throws NumberFormatException from here.
        int resultCode = Integer.valueOf(responseMap.get("resultCode")).intValue();
        SdkLog.info("resultCode=" + resultCode);
        // Only 103000 continues to decryption; any other code is passed to notifyResult unchanged.
        if (103000 != resultCode) {
            notifyResult(resultCode);
            return;
        }
        // The decrypted Query-Result is returned to the listener under the key "avatar"; the local
        // variable name does not change that.
        String msisdn = RsaUtil.getInstance(this.context).decryptWithPrivateKey(responseMap.get("Query-Result"));
        if (this.listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", resultCode);
            bundle.putString("avatar", msisdn);
            this.listener.onResult(bundle);
        }
    }

    @Override
    protected final void recordResponse(String requestId, Map<String, String> params, Map<String, String> headers) {
        try {
            this.logJson.put("appid", requestId);
            // sourceid is the first six characters of requestId; a shorter id throws, and the
            // catch below leaves logJson partly filled.
            this.logJson.put("sourceid", requestId.substring(0, 6));
            this.logJson.put("request", params.toString());
            // Only the resultCode and Query-Result headers are logged, not the whole header map.
            Map<String, String> responsemap = new HashMap<>();
            responsemap.put("resultCode", headers.get("resultCode"));
            responsemap.put("Query-Result", headers.get("Query-Result"));
            this.logJson.put("response", responsemap.toString());
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }
}
