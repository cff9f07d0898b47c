/*
 * Handles a login reply for a BusinessThread and decides how the login ends. On 103000 with an
 * accepted username, it stores the user, passid and next sequence number through SsoUtils, gets a
 * token from KeyHandlerNative and finishes the implicit login. A username that is not accepted
 * leads to manual login or 102210. A missing username or an unlisted failure code goes to
 * handleChannel, which may retry on another channel through handleShake. Five codes are handed to
 * notifyCallback as the whole bundle, and 102101 is reported directly.
 */
package app.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import org.json.JSONObject;

// 登录结果处理
final class BusinessLoginResultHandler implements AuthCallback {

    private BusinessThread owner;
    private String sourceId;
    private String loginUrl;
    private String phone;
    private String loginMode;

    public BusinessLoginResultHandler(BusinessThread thread, String sourceId, String loginUrl, String phoneNum, String mode) {
        owner = thread;
        phone = phoneNum;
        this.sourceId = sourceId;
        this.loginUrl = loginUrl;
        loginMode = mode;
    }

    /**
     * Only a failed "wap" attempt can retry. chooseLoginChannel("datasms") returning "datasms"
     * reports 102010; any value other than "disabled" starts handleShake on that channel. Every
     * other path reports fallback.
     */
    private void handleChannel(String channelValue, int fallback) {
        if ("wap".equals(channelValue)) {
            final String nextChannel = owner.chooseLoginChannel("datasms");
            if ("datasms".equals(nextChannel)) {
                owner.reportResult(102010, null);
                return;
            }
            if (!"disabled".equals(nextChannel)) {
                owner.handleShake(sourceId, loginUrl, phone, nextChannel);
                return;
            }
        } else if ("datasms".equals(channelValue)) {
        }
        owner.reportResult(fallback, null);
    }

    @Override
    public final void onResult(Bundle data) {
        int code = data.getInt("resultCode");
        owner.requestBundle.getString("issipapp");
        String authType = data.getString("authType");
        String msisdn = data.getString("msisdn");
        String email = data.getString("email");
        // accountRisk comes from resultString and is passed to finishImplicitLogin unchanged.
        String accountRisk = data.getString("resultString");
        String cbData = data.getString("implicit");

        SdkLog.info("In BusinessThread, accountRisk = " + accountRisk);

        if (103000 == code) {
            final String username = data.getString("username");

            if (!TextUtils.isEmpty(username)) {
                // The account is accepted when no phone was expected, when it matches the phone,
                // or in "mannal" mode; loginMode must be non-null here or equals throws.
                if (TextUtils.isEmpty(phone)
                        || username.equals(phone)
                        || loginMode.equals("mannal")) {

                    String passid = data.getString("passid");
                    // The stored sequence is one past the server's sqn, for example sqn 41 saves
                    // 42, and getToken uses that same value.
                    long sq = data.getLong("sqn") + 1L;
                    // Only manual logins are saved as not automatic.
                    boolean isAuto = !"mannal".equals(loginMode);

                    SsoUtils.saveUserInfo(owner.context, username, passid, isAuto);
                    SsoUtils.setLastUsername(owner.context, username);
                    SsoUtils.saveLongForUser(owner.context, username, sq);

                    // The token is made after the sequence is saved and before a ServicePassport
                    // account is removed.
                    String token = KeyHandlerNative.getToken(owner.context, username, sourceId, sq);

                    // A ServicePassport account is cleared right after its token is made: native
                    // user info is deleted, the sequence is reset to 0 and the passid is removed.
                    if ("ServicePassport".equals(authType)) {
                        KeyHandlerNative.deleteUserInfo(passid);
                        SsoUtils.saveLongForUser(owner.context, username, 0L);
                        SsoUtils.removeUserByPassid(owner.context, passid);
                    } else {
                        // msisdn and email aliases that differ from username are saved with the
                        // same passid and sequence, each as the last username, so email ends up
                        // last when both are present.
                        if (!TextUtils.isEmpty(msisdn)
                                && !msisdn.equalsIgnoreCase("null")
                                && !msisdn.equals(username)) {
                            SsoUtils.saveUserInfo(owner.context, msisdn, passid, false);
                            SsoUtils.setLastUsername(owner.context, msisdn);
                            SsoUtils.saveLongForUser(owner.context, msisdn, sq);
                        }

                        if (!TextUtils.isEmpty(email)
                                && !email.equalsIgnoreCase("null")
                                && !email.equals(username)) {
                            SsoUtils.saveUserInfo(owner.context, email, passid, false);
                            SsoUtils.setLastUsername(owner.context, email);
                            SsoUtils.saveLongForUser(owner.context, email, sq);
                        }
                    }

                    // An empty token ends the login with 102299, although the user info is already
                    // saved.
                    if (TextUtils.isEmpty(token)) {
                        owner.reportResult(102299, null);
                    } else {
                        TrackPointLogger.getInstance(owner.context).saveTrackPoint("102000");
                        TrackPointLogger.getInstance(owner.context).startTrackPoint("TOKEN", null, username, null);

                        JSONObject resp = new JSONObject();
                        try {
                            resp.put("token", token);
                        } catch (Exception e) {
                            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                        }

                        TrackPointLogger.getInstance(owner.context).setResultMessage(resp.toString());
                        owner.finishImplicitLogin(username, "", passid, token, cbData, accountRisk);
                    }
                } else if (owner.requestBundle.getString("logintype").contains("mannal")) {
                    String savedUser = SsoUtils.getUserInfoString(owner.context);
                    owner.notifyManualLogin(savedUser);
                } else {
                    owner.reportResult(102210, null);
                }
            } else {
                // 103000 without a username is treated as a failed channel, with 102223 as the
                // fallback.
                handleChannel(loginMode, 102223);
            }
        } else if (102101 == code) {
            // No network ends the login at once without trying another channel.
            owner.reportResult(code, null);
        } else if (103602 == code) {
            owner.notifyCallback(data);
        } else if (103507 == code) {
            owner.notifyCallback(data);
        } else if (103607 == code) {
            owner.notifyCallback(data);
        } else if (103516 == code || 103515 == code) {
            owner.notifyCallback(data);
        } else {
            // Any other code may trigger a retry in "wap" mode; in other modes it is reported as
            // it is.
            handleChannel(loginMode, code);
        }
    }
}
