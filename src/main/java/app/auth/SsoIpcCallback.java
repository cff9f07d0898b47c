/*
 * Receives results from the remote SSO service as a Bundle through the IPCCallback stub, converts
 * them to JSON and passes them to the owner's completeTokenRequest. For result code 102000 it
 * first stops the owner's running state and chooses a converter by commandid. Several other result
 * codes have their own converters, and any other code becomes a plain result JSON carrying the
 * bundle's resultString.
 */
package app.auth;

import android.os.Bundle;

import com.cmcc.migusso.service.IPCCallback;

import org.json.JSONObject;

final class SsoIpcCallback extends IPCCallback.Stub {
    private MiguAuthClient owner;

    SsoIpcCallback(MiguAuthClient client) {
        owner = client;
    }

    @Override
    public void callback(Bundle bundle) {
        JSONObject data = null;
        final int resultCode = bundle.getInt("resultCode");
        // Bundle.getInt gives 0 for a missing resultCode, which falls through to the final else
        // branch.
        if (102000 == resultCode) { // 取消倒计时
            owner.stopRunning();
            final int commandId = bundle.getInt("commandid");
            SdkLog.info("commandid = " + commandId);
            switch (commandId) {
                // These command ids use authResultToJson and also store the bundle's passid in the
                // shared static MiguAuthClient.passId.
                case 3: case 4:
                case 5: case 6:
                case 16: case 22:
                    data = SsoUtils.authResultToJson(bundle);
                    MiguAuthClient.passId = bundle.getString("passid");
                    break;
                case 7:
                case 8:
                    data = SsoUtils.userListToJson(bundle);
                    break;
                case 17:
                    data = SsoUtils.profileBundleToJson(bundle);
                    break;
                case 21:
                    data = SsoUtils.avatarBundleToJson(bundle);
                    break;
                case 23:
                    data = SsoUtils.deviceBundleToJson(bundle);
                    break;
                case 24:
                    data = SsoUtils.resultStringBundleToJson(bundle);
                    break;
                default:
                    // Unknown command ids still produce a result, built from the code alone.
                    data = SsoUtils.buildResultJson(resultCode, null);
                    break;
            }
        } else if (103602 == resultCode) {
            data = SsoUtils.bindResultToJson(bundle);
        } else if (103507 == resultCode) {
            data = SsoUtils.smsResultToJson(bundle);
        } else if (103607 == resultCode) {
            data = SsoUtils.smsCodeResultToJson(bundle);
        } else if (103510 == resultCode) {
            data = SsoUtils.smsCodeBundleToJson(bundle);
        } else if (103516 == resultCode || 103515 == resultCode) {
            data = SsoUtils.sessionBundleToJson(bundle);
        } else {
            data = SsoUtils.buildResultJson(resultCode, bundle.getString("resultString"));
        }

        // 结果中可能含有凭证, 只记录结果码
        SdkLog.info("resultCode = " + resultCode);
        // Every branch assigns data, so each callback ends in one completeTokenRequest call.
        owner.completeTokenRequest(data);
    }
}
