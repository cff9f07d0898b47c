/*
 * Wraps an on-device sign-in service: each public request checks its inputs, packs a Bundle with a
 * numeric command id, and hands it to a bound service whose replies come back through ipcCallback.
 * sendToService uses the cached service stub when there is one, and otherwise binds to the service
 * class inside the app's own package, retrying once. Requests share one listener slot and a
 * running flag. A request made while another is running is answered at once with 102204 and leaves
 * the slot as it was. completeTokenRequest ends a request by unbinding, clearing the stub and the
 * flag, and passing the result to the listener, while the settings calls mostly just write fields
 * on the SdkConfig singleton.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.activity.SmsLoginActivity;
import com.cmcc.migusso.sdk.activity.SsoBaseActivity;
import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.common.ThirdEventListener;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.service.IPCCallback;
import com.cmcc.migusso.service.ISsoService;
import com.zendarel.uem.statistics.other.AuthAgent;
import com.zendarel.uem.statistics.other.ULoginType;
import com.zendarel.uem.statistics.other.ULoginWay;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the connection state for one request at a time. Only completeTokenRequest is synchronized;
 * the other fields are read and written without locking.
 */
public final class MiguAuthClient implements MiguAuthApi {

    /**
     * Shared by all instances and written by putAuthParams on each request that goes through it.
     * changeAccount and cleanSSO send this value instead of taking an app id, so they use the id
     * of the last such request, or null if there was none.
     */
    private static String appId = null;
    /**
     * Sent as passid by cleanSSO; it starts null and this class never writes it.
     */
    static String passId = null;

    /**
     * Service stub that sendToService uses directly when it is non-null. completeTokenRequest sets
     * it back to null, so the first request after a completion goes through a fresh bind.
     */
    ISsoService ssoService = null;
    /**
     * Connection made by the latest bind. completeTokenRequest unbinds it only when bound is also
     * true, then drops the reference.
     */
    private ServiceConnection ser = null;
    /**
     * Set when a request is accepted and cleared by completeTokenRequest or stopRunning. Most
     * request methods refuse to start while it is set.
     */
    private boolean running = false;
    /**
     * Read only by changeAccount, which fails with 102202 while it is false.
     */
    boolean appSignChecked = false;
    /**
     * completeTokenRequest checks and clears this before unbinding, so the unbind runs at most
     * once per connection.
     */
    boolean bound = false;
    /**
     * Receives the service's replies for every request that expects one; setConnectUrl and
     * setLogLevel pass null instead.
     */
    IPCCallback ipcCallback = new SsoIpcCallback(this);
    /**
     * The single listener slot. completeTokenRequest reports to whatever it holds at that moment,
     * which is the listener of the latest call that stored one.
     */
    TokenListener listener;
    /**
     * Application context, so the client holds no Activity. Starting activities from it needs
     * FLAG_ACTIVITY_NEW_TASK, which each launch in this class sets.
     */
    private Context context = null;

    public MiguAuthClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Delivers one command bundle to the service, either straight through the cached stub or by
     * binding first. Any failure on this path is reported through completeTokenRequest with
     * 102001.
     */
    private void sendToService(Bundle bundle, IPCCallback ipcCallback) {
        // Every bundle, settings commands included, carries the same version string that
        // getSDKVersion returns.
        bundle.putString("sdkVersion", "UnionSDK-20AndriodV2.5.3");
        // A connected stub skips binding entirely. A RemoteException from the call ends the
        // request with 102001, and the error is logged after the listener has been told.
        if (ssoService != null) {
            try {
                ssoService.callback(bundle, ipcCallback);
                return;
            } catch (RemoteException e) {
                completeTokenRequest(SsoUtils.errorResponse(102001));
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                return;
            }
        }

        SdkLog.info("ServiceConnection, cmcc-sso-com.cmcc.migusso.sdk.jar version[UnionSDK-20AndriodV2.5.3].");
        // With no stub yet, the new connection is built around the pending bundle, because there
        // is nothing to send it through directly.
        ser = new SsoServiceConnection(this, bundle);
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        // The service class is looked up in the calling app's own package, not in a separate app.
        intent.setClassName(packageName, "com.cmcc.migusso.service.SsoService");
        SdkLog.debugTagged("app self com.cmcc.migusso.service info --> ", packageName + "/com.cmcc.migusso.service.SsoService");
        SdkLog.info("begin to bind self com.cmcc.migusso.service packagename " + packageName);
        try {
            // Binding is retried once before the request fails.
            if (!context.getApplicationContext().bindService(intent, ser, Context.BIND_AUTO_CREATE)) {
                // The first bindService call returned false, so the same intent and connection are
                // tried exactly once more.
                SdkLog.warn("bind to self com.cmcc.migusso.service packagename " + packageName + " failed.");
                SdkLog.info("try again, begin to bind self com.cmcc.migusso.service packagename " + packageName);
                // The request ends with 102001 only when this second attempt also fails. A true
                // return from either attempt leaves this method with nothing more to do.
                if (!context.getApplicationContext().bindService(intent, ser, Context.BIND_AUTO_CREATE)) {
                    SdkLog.error("bind self app com.cmcc.migusso.service packagename " + packageName + " failed. again");
                    completeTokenRequest(SsoUtils.errorResponse(102001));
                }

            }
        } catch (SecurityException e) {
            // A SecurityException from either attempt lands here and ends the request the same
            // way, with 102001.
            SdkLog.error("bind to self com.cmcc.migusso.service packagename " + packageName + " throw SecurityException.");
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            completeTokenRequest(SsoUtils.errorResponse(102001));
        }

    }

    // Each request runs the app check (command 2) first, then nextCommandId.
    private void putAuthParams(Bundle bundle, String appId, String appkey, int nextCommandId) {
        // Besides filling the bundle, this records the ids in the static appId and in SdkConfig,
        // so later calls that take no app id reuse these values.
        MiguAuthClient.appId = appId;
        // commandid is always 2 here; the requested operation travels as nextcommandid, for
        // example 12 for changePassword or 10 for registerUser.
        bundle.putInt("commandid", 2);
        bundle.putInt("nextcommandid", nextCommandId);
        bundle.putString("appkey", appkey);
        bundle.putString("packagename", context.getPackageName());
        SdkLog.info("procCheckApp, the app packagename is " + context.getPackageName());
        bundle.putString("appid", appId);
        // The key is stored as appSecret, where showSmsRemindDialog later reads it back for its
        // datasms login.
        SdkConfig.getInstance().appId = appId;
        SdkConfig.getInstance().appSecret = appkey;
    }

    /**
     * Shared body of the credential logins. authenType picks the command: 1 gives 4, 2 and 4 give
     * 5, 3 gives 6, and any other value ends the request with 102203. Callers put the password,
     * SMS code or image-check password in the password slot.
     */
    private void startTokenRequest(String appId, String appKey, int authenType, String userName, String password, String issipapp, boolean secVerifyFlag, String sessionId, String validcode, TokenListener listener) {
        SdkLog.info("startGetTokenByCondition start.");
        SdkConfig.getInstance().useSmsLogin = false;
        // Clears SMS-login mode and calls loginCancel(false) on any registered TokenProcess before
        // the listener is even checked.
        if (SdkConfig.getInstance().tokenProcess != null) {
            SdkConfig.getInstance().tokenProcess.loginCancel(false);
        }
        // Default command, kept only for authenType 1, which the switch leaves unchanged.
        int commandId = 4;
        // With a null listener the call is only logged: nothing is sent and no callback fires.
        if (listener == null) {
            SdkLog.error("startGetTokenByCondition, listener is null.");
        } else {
            // The caller's listener takes the slot before validation, so input errors below reach
            // it. The old one is kept only to restore it if another request is running.
            TokenListener previous = this.listener;
            this.listener = listener;
            String rcflag = "1";
            // appId, appKey and userName must be non-empty; password, sessionId and validcode are
            // not checked here.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(userName)) {
                // A user name containing a comma ends the request before the busy check, with
                // 103106 and a fixed message in a hand-built JSON object. If building that object
                // fails, it is still passed on with whatever fields were set.
                if (userName.contains(",")) {
                    JSONObject resp = new JSONObject();
                    try {
                        resp.put("resultCode", 103106);
                        resp.put("resultString", "帐号或密码错误");
                    } catch (JSONException e) {
                        SdkLog.errorWithThrowable("JSONException error", e);
                    }
                    completeTokenRequest(resp);
                    return;
                }
                if (!this.running) {
                    this.running = true;
                    // rcflag is "1" for every type except 4, where it becomes null. It is only
                    // sent with command 5, so types 2 and 4 differ only in this field: authenType
                    // 4 gives commandId 5 and an rcflag entry holding null.
                    if (authenType == 4) {
                        rcflag = null;
                    }
                    switch (authenType) {
                        case 1:
                            break;
                        case 2:
                        case 4:
                            commandId = 5;
                            break;
                        case 3:
                            commandId = 6;
                            break;
                        default:
                            SdkLog.error("startGetTokenByCondition, authnType is [" + authenType + "].");
                            // completeTokenRequest also clears running, so the flag set above does
                            // not stay set after this early exit.
                            completeTokenRequest(SsoUtils.errorResponse(102203));
                            return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("username", userName);
                    // The same name goes in both username and showuname.
                    bundle.putString("showuname", userName);
                    bundle.putString("issipapp", issipapp);

                    bundle.putString("password", password);
                    bundle.putBoolean("secVerifyFlag", secVerifyFlag);
                    bundle.putString("sessionid", sessionId);
                    bundle.putString("validcode", validcode);
                    if (commandId == 5) {
                        bundle.putString("rcflag", rcflag);
                    }
                    // putAuthParams adds the app-check fields on top of the filled bundle, and
                    // sendToService then adds sdkVersion.
                    this.putAuthParams(bundle, appId, appKey, commandId);
                    this.sendToService(bundle, this.ipcCallback);
                    return;
                }

                SdkLog.error("startGetTokenByCondition running.");
                // Busy path: the running request keeps its listener. Only the new caller hears
                // 102204, and it hears it directly rather than through completeTokenRequest, so
                // the running request's connection is left alone.
                this.listener = previous;
                listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                return;
            }

            SdkLog.error("startGetTokenByCondition, input param is null.");
            completeTokenRequest(SsoUtils.errorResponse(102203));
        }

    }

    /**
     * A success reached the client: the request no longer counts as running.
     */
    final void stopRunning() {
        this.running = false;
    }

    /**
     * Ends the current request: it unbinds when a bound connection exists, clears the stub and
     * running, then reports the result. Being synchronized, concurrent completions run one after
     * another.
     */
    final synchronized void completeTokenRequest(JSONObject result) {
        // An exception from unbindService is logged, and the connection reference is still
        // dropped.
        if (this.ser != null && this.bound) {
            this.bound = false;
            try {
                context.getApplicationContext().unbindService(this.ser);
            } catch (Exception e) {
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            }

            this.ser = null;
        }

        // This runs even when nothing was bound, so the next sendToService always starts with a
        // bind.
        this.ssoService = null;
        this.running = false;
        // With no listener in the slot, the result is only logged.
        if (this.listener != null) {
            this.listener.onGetTokenComplete(result);
        } else {
            SdkLog.error("callback, listener is null.");
        }

    }


    @Override
    public final void SecurityVerifyByImage(String appId, String appKey, String uid, String password, String sessionid, String identifyCode, TokenListener listener) {
        // Image verification is login type 2 with secVerifyFlag true. password goes in the password
        // slot, and sessionid and identifyCode go in their own fields.
        startTokenRequest(appId, appKey, 2, uid, password, "1", true, sessionid, identifyCode, listener);
    }

    /**
     * Phone verification is login type 3, so it goes out as command 6 with the SMS code in the
     * password slot and secVerifyFlag set.
     */
    @Override
    public final void SecurityVerifyByPhone(String appId, String appKey, String uid, String smsCode, TokenListener listener) {
        startTokenRequest(appId, appKey, 3, uid, smsCode, "1", true, null, null, listener);
    }

    @Override
    public final void actionUemThirdLogin(Context context, String uid, String thirdWay, long start, long end, JSONObject result) {
        // "WEIBO", "WECHAT" and "QQ" are matched exactly, case included; any other value keeps the
        // TYPE_WEIXIN default set here.
        int way = ULoginWay.TYPE_WEIXIN;
        if (thirdWay.equals("WEIBO")) {
            way = ULoginWay.TYPE_APP_WEIBO;
        } else if (thirdWay.equals("WECHAT")) {
            way = ULoginWay.TYPE_WEIXIN;
        } else if (thirdWay.equals("QQ")) {
            way = ULoginWay.TYPE_APP_QQ;
        }
        // Both reporting calls share one try block. An exception from either is caught and
        // dropped, so the caller never sees it, and a failure in the first call skips the second.
        try {
            AuthAgent.authInfoChange(context.getApplicationContext(), uid, ULoginType.THIRD_ACCOUNT, "UnionSDK-20AndriodV2.5.3");
            EventReporter.reportLoginEvent(context, uid, LoginType.THIRDLOGIN, way, start, end, result);
        } catch (Exception e) {
        }
    }

    /**
     * Command 20. All five inputs must be non-empty, and the new phone and code go out as
     * newmsisdn and validcode.
     */
    @Override
    public final void bindNewPhone(String appId, String appKey, String userName, String newPhone, String identifyCode, TokenListener listener) {
        SdkLog.info("bindNewPhone start.");
        if (listener == null) {
            SdkLog.error("bindNewPhone, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(identifyCode)) {
                if (this.running) {
                    SdkLog.error("bindNewPhone running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("username", userName);
                    bundle.putString("newmsisdn", newPhone);
                    bundle.putString("validcode", identifyCode);
                    this.putAuthParams(bundle, appId, appKey, 20);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("bindNewPhone, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Skips putAuthParams. It sends command 8 directly as commandid, with no app-check step and no
     * app key, using the static appId from the last putAuthParams call.
     */
    @Override
    public final void changeAccount(String userName, TokenListener listener) {
        SdkLog.info("changAccount start.");
        if (listener == null) {
            SdkLog.error("changAccount, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (this.running) {
                SdkLog.error("changAccount running.");
                this.listener = previous;
                listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
            } else if (!this.appSignChecked) {
                SdkLog.error("changAccount, checkappsign failed.");
                completeTokenRequest(SsoUtils.errorResponse(102202));
            } else {
                // running is set before the user name check; the 102203 path clears it again
                // through completeTokenRequest.
                this.running = true;
                if (TextUtils.isEmpty(userName)) {
                    SdkLog.error("changAccount, appid or username is null.");
                    completeTokenRequest(SsoUtils.errorResponse(102203));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("username", userName);
                    bundle.putInt("commandid", 8);
                    bundle.putString("appid", appId);
                    sendToService(bundle, ipcCallback);
                }
            }
        }
    }

    /**
     * Command 18. The current nickname is sent under username and the new one under nickname, and
     * all four strings must be non-empty.
     */
    @Override
    public final void changeNickName(String appId, String appKey, String nickName, String newNickName, TokenListener listener) {
        SdkLog.info("changeNickName start.");
        if (listener == null) {
            SdkLog.error("changeNickName, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(newNickName)) {
                if (this.running) {
                    SdkLog.error("changeNickName running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("username", nickName);
                    bundle.putString("nickname", newNickName);
                    this.putAuthParams(bundle, appId, appKey, 18);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("changeNickName, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Command 12. password is sent, but unlike newPassword it is not checked for emptiness.
     */
    @Override
    public final void changePassword(String appId, String appKey, String userName, String password, String newPassword, TokenListener listener) {
        SdkLog.info("changePassword start.");
        if (listener == null) {
            SdkLog.error("changePassword, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(newPassword)) {
                if (this.running) {
                    SdkLog.error("changePassword running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("username", userName);
                    bundle.putString("password", password);
                    bundle.putString("newpassword", newPassword);
                    this.putAuthParams(bundle, appId, appKey, 12);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("changePassword, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Command 25. from is sent as upgradetype and may be empty, because only appId, appKey,
     * useraccount and phone are checked.
     */
    @Override
    public final void checkAbcAccountAndPhone(String appId, String appKey, String useraccount, String phone, String from, TokenListener listener) {
        SdkLog.info("begin checkAbcAccountAndPhone.");
        if (listener == null) {
            SdkLog.error("checkAbcAccountAndPhone, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(useraccount) && !TextUtils.isEmpty(phone)) {
                if (this.running) {
                    SdkLog.error("checkAbcAccountAndPhone running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("abc_account", useraccount);
                    bundle.putString("msisdn", phone);
                    bundle.putString("upgradetype", from);
                    this.putAuthParams(bundle, appId, appKey, 25);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("checkAbcAccountAndPhone, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Command 9, with no running check and no putAuthParams step. appid and passid come from the
     * static fields. A null listener is logged, stored anyway and the request still goes out, so
     * completeTokenRequest would then only log the result.
     */
    @Override
    public final void cleanSSO(TokenListener listener) {
        SdkLog.info("cleanSSO start.");
        if (listener == null) {
            SdkLog.error("changAccount, listener is null.");
        }

        this.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putInt("commandid", 9);
        bundle.putString("appid", appId);
        bundle.putString("passid", passId);
        this.sendToService(bundle, this.ipcCallback);
    }

    /**
     * Command 32. smsCode travels as validcode, and password, upgradeType and nickName are sent
     * even when null or empty.
     */
    @Override
    public final void doAbcAccountUpgrade(String appId, String appKey, String useraccount, String phone, String smsCode, String password, String upgradeType, String nickName, TokenListener listener) {
        SdkLog.info("doAbcAccountUpgrade start.");
        if (listener == null) {
            SdkLog.error("doAbcAccountUpgrade, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(useraccount) && !TextUtils.isEmpty(phone)) {
                if (this.running) {
                    SdkLog.error("doAbcAccountUpgrade running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("abc_account", useraccount);
                    bundle.putString("msisdn", phone);
                    bundle.putString("validcode", smsCode);
                    bundle.putString("password", password);
                    bundle.putString("upgradetype", upgradeType);
                    bundle.putString("nickname", nickName);
                    this.putAuthParams(bundle, appId, appKey, 32);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("doAbcAccountUpgrade, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Both finish calls delegate to the shared ActivityStack that notifyLoginResult also reads.
     */
    @Override
    public final void finishAllMiguActivitys() {
        ActivityStack.getInstance().finishAll();
    }

    @Override
    public final void finishTopMiguActivity() {
        ActivityStack.getInstance().finishTop();
    }

    /**
     * Command 3 login over the chosen login ways. userName may be null and is sent under both
     * username and showuname. Like startTokenRequest, it first resets SMS-login mode and calls
     * loginCancel(false).
     */
    @Override
    public final void getAccessToken(String appId, String appKey, String userName, String loginWay, TokenListener listener) {
        SdkLog.info("getAccessToken start.");
        SdkLog.info("startGetToken start.");
        SdkConfig.getInstance().useSmsLogin = false;
        if (SdkConfig.getInstance().tokenProcess != null) {
            SdkConfig.getInstance().tokenProcess.loginCancel(false);
        }

        if (listener == null) {
            SdkLog.error("startGetToken, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                if (this.running) {
                    SdkLog.error("startGetToken running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    // An empty loginWay, or any value containing "default", is replaced whole:
                    // "default,wap" becomes "gba,wap,datasms,mannal", while "wap" is sent as
                    // given.
                    if (TextUtils.isEmpty(loginWay) || loginWay.indexOf("default") != -1) {
                        loginWay = "gba,wap,datasms,mannal";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("logintype", loginWay);
                    bundle.putString("issipapp", "1");
                    bundle.putString("username", userName);
                    bundle.putString("showuname", userName);
                    this.putAuthParams(bundle, appId, appKey, 3);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("startGetToken, appid or appkey is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Stores the ids in SdkConfig, then either opens a login screen or runs startTokenRequest. If
     * appId or appKey is empty, the 102203 result goes to whatever listener is already in the
     * slot, because the passed one is never stored on that path.
     */
    @Override
    public final void getAccessTokenByCondition(String appId, String appKey, int authnType, String userName, String password, TokenListener listener) {
        SdkLog.info("getAccessTokenByCondition start.");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            SdkLog.error("getAccessTokenByCondition, appid or appkey is null.");
            completeTokenRequest(SsoUtils.errorResponse(102203));
        } else {
            SdkConfig.getInstance().appId = appId;
            SdkConfig.getInstance().appSecret = appKey;
            // A screen opens only when userName, password and listener are all null: type 2 opens
            // LoginActivity, type 3 opens SmsLoginActivity, and any other type does nothing. If
            // any of the three is non-null, startTokenRequest takes over, including its
            // null-listener check.
            if (userName == null && password == null && listener == null) {
                switch (authnType) {
                    case 2:
                        Intent loginIntent = new Intent(this.context, LoginActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(loginIntent);
                        break;
                    case 3:
                        Intent smslogin = new Intent(this.context, SmsLoginActivity.class);
                        smslogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(smslogin);
                }
            } else {
                this.startTokenRequest(appId, appKey, authnType, userName, password, "1", false, null, null, listener);
            }
        }
    }

    /**
     * Command 22. appId, appKey, openID, openIDType and nickname must be non-empty; headImageurl
     * may be null, and issipapp is always "1".
     */
    @Override
    public final void getAccessTokenByThirdLogin(String appId, String appKey, String openID, String openIDType, String nickname, String headImageurl, TokenListener listener) {
        SdkLog.info("getAccessTokenByThirdLogin start.");
        SdkConfig.getInstance().useSmsLogin = false;
        if (SdkConfig.getInstance().tokenProcess != null) {
            SdkConfig.getInstance().tokenProcess.loginCancel(false);
        }

        if (listener == null) {
            SdkLog.error("getAccessTokenByThirdLogin, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(openID) && !TextUtils.isEmpty(openIDType) && !TextUtils.isEmpty(nickname)) {
                if (this.running) {
                    SdkLog.error("getAccessTokenByThirdLogin running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("openID", openID);
                    bundle.putString("openIDType", openIDType);
                    bundle.putString("nickname", nickname);
                    bundle.putString("headImageUrl", headImageurl);
                    bundle.putString("issipapp", "1");
                    this.putAuthParams(bundle, appId, appKey, 22);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("getAccessTokenByThirdLogin, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Command 7, carrying nothing beyond the common fields from putAuthParams.
     */
    @Override
    public final void getAccountList(String appId, String appKey, TokenListener listener) {
        SdkLog.info("getAccountList start.");
        if (listener == null) {
            SdkLog.error("getAccountList, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                if (this.running) {
                    SdkLog.error("getAccountList running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    this.putAuthParams(bundle, appId, appKey, 7);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("getAccountList, appid or appkey is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * The same string every bundle carries as sdkVersion.
     */
    @Override
    public final String getSDKVersion() {
        return "UnionSDK-20AndriodV2.5.3";
    }

    /**
     * Command 13. validcodeKind goes out as busitype and may be empty. Unlike most requests here,
     * it neither tests nor sets running, and it stores the listener even when it is null.
     */
    @Override
    public final void getSmsCode(String appId, String appKey, String phoneNumber, String validcodeKind, TokenListener listener) {
        SdkLog.info("getSmsCode start.");
        if (listener == null) {
            SdkLog.error("getSmsCode, listener is null.");
        }
        this.listener = listener;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(phoneNumber)) {
            Bundle bundle = new Bundle();
            bundle.putString("username", phoneNumber);
            bundle.putString("busitype", validcodeKind);
            this.putAuthParams(bundle, appId, appKey, 13);
            // The answer comes back through ipcCallback like every other request; failures on the
            // send path reach completeTokenRequest too.
            this.sendToService(bundle, this.ipcCallback);
        } else {
            SdkLog.error("getSmsCode, input param is null.");
            this.completeTokenRequest(SsoUtils.errorResponse(102203));
        }
    }

    /**
     * Command 23, carrying only the common fields.
     */
    @Override
    public final void getVisitorId(String appId, String appKey, TokenListener listener) {
        SdkLog.info("getVisitorId start.");
        if (listener == null) {
            SdkLog.error("getVisitorId, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                if (this.running) {
                    SdkLog.error("getVisitorId running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    this.putAuthParams(bundle, appId, appKey, 23);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("getVisitorId, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }

    }

    @Override
    public final void notifyLoginResult(JSONObject result) {
        // The result is forwarded to the top screen on ActivityStack only outside SMS-login mode.
        // A null top entry drops the result, and the top entry is cast to SsoBaseActivity.
        if (!SdkConfig.getInstance().useSmsLogin) {
            SdkConfig.getInstance();
            SsoBaseActivity activity = (SsoBaseActivity) ActivityStack.getInstance().peek();
            if (activity != null) {
                activity.dispatchAsyncResult(result);
            }
        }

    }

    /**
     * Command 17, with the user name sent as username.
     */
    @Override
    public final void queryUserInfo(String appId, String appKey, String username, TokenListener listener) {
        SdkLog.info("queryUserInfo start.");
        if (listener == null) {
            SdkLog.error("queryUserInfo, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(username)) {
                if (this.running) {
                    SdkLog.error("queryUserInfo running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    this.putAuthParams(bundle, appId, appKey, 17);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("queryUserInfo, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Command 10. username, password and validCode must all be non-empty.
     */
    @Override
    public final void registerUser(String appId, String appKey, String username, String password, String validCode, TokenListener listener) {
        SdkLog.info("registerUser start.");
        if (listener == null) {
            SdkLog.error("registerUser, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(validCode)) {
                if (this.running) {
                    SdkLog.error("registerUser running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putString("password", password);
                    bundle.putString("validcode", validCode);
                    this.putAuthParams(bundle, appId, appKey, 10);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("registerUser, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * With valid ids and every other argument null, this opens FindPasswordActivity instead of
     * sending anything. Otherwise it sends command 11 with the new password under the password
     * key. Empty ids send 102203 to the listener already in the slot, because the passed one is
     * not stored yet.
     */
    @Override
    public final void resetPassword(String appId, String appKey, String username, String newPassword, String validCode, TokenListener listener) {
        SdkLog.info("resetPassword start.");
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            SdkConfig.getInstance().appId = appId;
            SdkConfig.getInstance().appSecret = appKey;
            if (username == null && newPassword == null && validCode == null && listener == null) {

                Intent findPasswordIntent = new Intent(this.context, FindPasswordActivity.class);
                findPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(findPasswordIntent);
            } else if (listener == null) {
                SdkLog.error("resetPassword, listener is null.");
            } else {
                TokenListener previous = this.listener;
                this.listener = listener;
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(validCode)) {
                    if (this.running) {
                        SdkLog.error("resetPassword running.");
                        this.listener = previous;
                        listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                    } else {
                        this.running = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("username", username);
                        bundle.putString("password", newPassword);
                        bundle.putString("validcode", validCode);
                        this.putAuthParams(bundle, appId, appKey, 11);
                        this.sendToService(bundle, this.ipcCallback);
                    }
                } else {
                    SdkLog.error("resetPassword, input param is null.");
                    completeTokenRequest(SsoUtils.errorResponse(102203));
                }
            }
        } else {
            SdkLog.error("resetPassword, appid or appkey is null.");
            completeTokenRequest(SsoUtils.errorResponse(102203));
        }
    }

    /**
     * Writes SdkConfig only. The static appId that changeAccount and cleanSSO send changes only
     * through putAuthParams.
     */
    @Override
    public final void setAppid(String appId, String appKey) {
        SdkConfig.getInstance().appId = appId;
        SdkConfig.getInstance().appSecret = appKey;
    }

    @Override
    public final void setBackArrow(boolean back) {
        SdkConfig.getInstance().useSso = back;
    }

    /**
     * Settings command 33 with a null callback. With no stub it still binds first, and bind
     * failures still go through completeTokenRequest.
     */
    @Override
    public final void setConnectUrl(String ssoLoginUrl, String ssoSmsPort) {
        Bundle bundle = new Bundle();
        bundle.putString("connectUrl", ssoLoginUrl);
        bundle.putString("connectSmsPort", ssoSmsPort);
        bundle.putInt("commandid", 33);
        this.sendToService(bundle, null);
    }

    @Override
    public final void setFindPwdCallBack(BoolCallBack callBack) {
        SdkConfig.getInstance().authCallBack = callBack;
    }

    @Override
    public final void setLogLevel(int logLevel) {
        // Levels outside 0 to 6 are ignored entirely. An accepted level is applied locally first
        // and then sent to the service as command 64 with no callback: 7 changes nothing, while 3
        // changes both.
        if (logLevel >= 0 && logLevel <= 6) {
            SdkLog.setLogLevel(logLevel);
            Bundle bundle = new Bundle();
            bundle.putInt("ssologlevel", logLevel);
            bundle.putInt("commandid", 64);
            this.sendToService(bundle, null);
        }

    }

    @Override
    public final void setLoginAccoutType(int loginType) {
        SdkConfig.getInstance().retryCount = loginType;
    }

    @Override
    public final void setLoginCancelEnable(boolean isCancelable) {
        SdkConfig.getInstance().cancelable = isCancelable;
    }

    @Override
    public final void setLoginPageCancelBack(ICallBack callBack) {
        SdkConfig.getInstance().callBack = callBack;
    }

    @Override
    public final void setLogo(int logoResId) {
        SdkConfig.getInstance().timeout = logoResId;
    }

    @Override
    public final void setLogoutCallBack(ICallBack callBack) {
        SdkConfig.getInstance().fallbackCallBack = callBack;
    }

    @Override
    public final void setPackageName(String packageName) {
        SsoUtils.initRClassName(packageName);
    }

    @Override
    public final void setThemeColor(int color) {
        try {
            context.getResources().getColor(color);
            SdkConfig.getInstance();
        } catch (Resources.NotFoundException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public final void setThirdAuthn(int authnType, ThirdEventListener listener) {
        SdkConfig config = SdkConfig.getInstance();
        // The map is created on first use and reset to null by unRegisterCallBacks. It holds one
        // wrapper per authnType, so a second call for the same type replaces the first.
        if (config.listenerMap == null) {
            config.listenerMap = new HashMap<>();
        }
        config.listenerMap.put(authnType, new ThirdEventWrapper(listener));
    }

    @Override
    public final void setTokenProcess(TokenProcess process) {
        // Each login entry point calls loginCancel(false) on this object before starting.
        SdkConfig.getInstance().tokenProcess = process;
    }

    @Override
    public final void setUpgradeCallBack(BoolCallBack callBack) {
        SdkConfig.getInstance().smsCallBack = callBack;
    }

    @Override
    public final void setUserProtocol(String text) {
        SdkConfig.getInstance().appName = text;
    }

    @Override
    public final void setVisitorCallBack(JSONCallBack callBack) {
        SdkConfig.getInstance();
    }

    @Override
    public final void showSmsRemindDialog(Context context) {
        if (context == null) {
            SdkLog.error("showSmsRemindDialog, input param is null.");
        } else {
            // Only a stored value of exactly "true" starts a datasms login through getAccessToken,
            // using the ids saved in SdkConfig and the current listener. Anything else posts a
            // ConfirmDialogRunnable to the UI thread, which needs context to be an Activity.
            String value = SmsRemindDialog.getSmsRemind(context);
            if (!StringUtils.isEmpty(value) && value.equals("true")) {
                this.getAccessToken(SdkConfig.getInstance().appId, SdkConfig.getInstance().appSecret, null, "datasms", this.listener);
            } else {
                ((Activity) context).runOnUiThread(new ConfirmDialogRunnable(this, context));
            }
        }
    }

    @Override
    public final void showUpgradeDialog(@NonNull Activity activity, String inputId, String userName, String type) {
        // An empty inputId is refused. A type other than "0" always shows the dialog, while type
        // "0" needs inputId to be a phone number or an email: type "0" with "abc" only logs. type
        // must be non-null, since equals is called on it.
        if (!TextUtils.isEmpty(inputId)) {
            if (!type.equals("0") || StringUtils.isPhoneNumber(inputId) || StringUtils.isEmail(inputId)) {
                new UpgradeDialog(activity, inputId, userName, type).show();
                return;
            }
            SdkLog.debug("账号类型不支持");
            return;
        }
        SdkLog.debug("账号类型不支持");
    }

    @Override
    public final void showUserInfo(String appId, String appKey, String username) {
        // Any empty argument only logs. Otherwise the ids go into SdkConfig and UserManageActivity
        // opens with username under the LoginId extra.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(username)) {
            SdkLog.error("showUserInfo, input param is null.");
        } else {
            Intent userIntent = new Intent(this.context, UserManageActivity.class);
            SdkConfig.getInstance().appId = appId;
            SdkConfig.getInstance().appSecret = appKey;
            userIntent.putExtra("LoginId", username);
            userIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(userIntent);
        }
    }

    /**
     * Drops the callbacks stored by setFindPwdCallBack, setTokenProcess, setUpgradeCallBack,
     * setLogoutCallBack, setLoginPageCancelBack and setThirdAuthn. appId, appSecret and the flags
     * stay as they are.
     */
    @Override
    public final void unRegisterCallBacks() {
        SdkConfig config = SdkConfig.getInstance();
        config.authCallBack = null;
        config.tokenProcess = null;
        config.smsCallBack = null;
        config.fallbackCallBack = null;
        config.callBack = null;
        config.listenerMap = null;
    }

    /**
     * Command 21. The file path goes out as avatarfilepath, and all four strings must be
     * non-empty.
     */
    @Override
    public final void upLoadAvatar(String appId, String appKey, String username, String avatarFile, TokenListener listener) {
        SdkLog.info("upLoadAvatar start.");
        if (listener == null) {
            SdkLog.error("upLoadAvatar, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(avatarFile)) {
                if (this.running) {
                    SdkLog.error("upLoadAvatar running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putString("avatarfilepath", avatarFile);
                    this.putAuthParams(bundle, appId, appKey, 21);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("upLoadAvatar, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Command 26, with username and password, both required.
     */
    @Override
    public final void upgradeUser(String appId, String appKey, String username, String password, TokenListener listener) {
        SdkLog.info("upgradeUser start.");
        if (listener == null) {
            SdkLog.error("upgradeUser, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                if (this.running) {
                    SdkLog.error("upgradeUser running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putString("password", password);
                    this.putAuthParams(bundle, appId, appKey, 26);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("upgradeUser, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }
    }

    /**
     * Command 19. oldPhone is sent as oldmsisdn and identifyCode as validcode.
     */
    @Override
    public final void verifyOldPhone(String appId, String appKey, String oldPhone, String identifyCode, TokenListener listener) {
        SdkLog.info("verifyOldPhone start.");
        if (listener == null) {
            SdkLog.error("verifyOldPhone, listener is null.");
        } else {
            TokenListener previous = this.listener;
            this.listener = listener;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(oldPhone) && !TextUtils.isEmpty(identifyCode)) {
                if (this.running) {
                    SdkLog.error("verifyOldPhone running.");
                    this.listener = previous;
                    listener.onGetTokenComplete(SsoUtils.errorResponse(102204));
                } else {
                    this.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("oldmsisdn", oldPhone);
                    bundle.putString("validcode", identifyCode);
                    this.putAuthParams(bundle, appId, appKey, 19);
                    this.sendToService(bundle, this.ipcCallback);
                }
            } else {
                SdkLog.error("verifyOldPhone, input param is null.");
                completeTokenRequest(SsoUtils.errorResponse(102203));
            }
        }

    }
}
