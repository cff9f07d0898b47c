/*
 * Sends an RSA-encrypted phone number and a verification code to the user-management endpoint
 * under request type "CV_UBD". The reply goes through handleUserResponse, and makeKs returns
 * false. The plain number is used only for the tracking point.
 */
package app.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class UnbindTask extends BaseAuthRequest {
    private String encMsisdn;
    private String msisdn;
    private String validCode;

    public UnbindTask(Context ctx, String msisdn, String vcode, String url) {
        super(ctx, "CV_UBD", AppConfig.getUserManageUrl(), "UserManage", url);
        this.msisdn = msisdn;
        // Encrypted once at construction; only this form is sent to the server.
        this.encMsisdn = RsaUtil.getInstance(this.context).encryptWithServerKey(msisdn);
        this.validCode = vcode;
    }

    @Override
    protected final void prepareParams() {
        this.params.put("encmsisdn", this.encMsisdn);
        this.params.put("validcode", this.validCode);
        TrackPointLogger.getInstance(this.context).startTrackPoint(this.type, AppConfig.getUserManageUrl(), this.msisdn, null);
    }

    @Override
    protected final Boolean makeKs(String appid, String nonce, long ksLifetime, String btid, long sqn, String ks, String mac) {
        // Returns false for every input; unbinding derives no key.
        return Boolean.valueOf(false);
    }

    @Override
    protected final void handleResponse(Map<String, String> responseMap) {
        handleUserResponse(responseMap);
    }

    @Override
    protected final void recordResponse(String requestId, Map<String, String> params, Map<String, String> headers) {
        try {
            this.logJson.put("appid", requestId);
            this.logJson.put("sourceid", requestId.substring(0, 6));
            this.logJson.put("request", params.toString());
            Map<String, String> responsemap = new HashMap<>();
            // Only the resultCode header is recorded for this request.
            responsemap.put("resultCode", headers.get("resultCode"));
            this.logJson.put("response", responsemap.toString());
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }
}
