package com.cmcc.migusso.sdk.auth;

import android.app.Activity;
import android.content.Context;

import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.common.ThirdEventListener;
import com.cmcc.migusso.sdk.common.TokenProcess;

import org.json.JSONObject;

/**
 * The SSO API the screens call; MiguAuthFactory hands out its implementation, app.auth.MiguAuthClient.
 */
public interface MiguAuthApi {
    void SecurityVerifyByImage(String appId, String appKey, String uid, String password, String sessionid, String identifyCode, TokenListener listener);
    void SecurityVerifyByPhone(String appId, String appKey, String uid, String smsCode, TokenListener listener);
    void actionUemThirdLogin(Context context, String uid, String thirdWay, long start, long end, JSONObject result);
    void bindNewPhone(String appId, String appKey, String userName, String newPhone, String identifyCode, TokenListener listener);
    void changeAccount(String userName, TokenListener listener);
    void changeNickName(String appId, String appKey, String nickName, String newNickName, TokenListener listener);
    void changePassword(String appId, String appKey, String userName, String password, String newPassword, TokenListener listener);
    void checkAbcAccountAndPhone(String appId, String appKey, String useraccount, String phone, String from, TokenListener listener);
    void cleanSSO(TokenListener listener);
    void doAbcAccountUpgrade(String appId, String appKey, String useraccount, String phone, String smsCode, String password, String upgradeType, String nickName, TokenListener listener);
    void finishAllMiguActivitys();
    void finishTopMiguActivity();
    void getAccessToken(String appId, String appKey, String userName, String loginWay, TokenListener listener);
    void getAccessTokenByCondition(String appId, String appKey, int authnType, String userName, String password, TokenListener listener);
    void getAccessTokenByThirdLogin(String appId, String appKey, String openID, String openIDType, String nickname, String headImageurl, TokenListener listener);
    void getAccountList(String appId, String appKey, TokenListener listener);
    String getSDKVersion();
    void getSmsCode(String appId, String appKey, String phoneNumber, String validcodeKind, TokenListener listener);
    void getVisitorId(String appId, String appKey, TokenListener listener);
    void notifyLoginResult(JSONObject result);
    void queryUserInfo(String appId, String appKey, String username, TokenListener listener);
    void registerUser(String appId, String appKey, String username, String password, String validCode, TokenListener listener);
    void resetPassword(String appId, String appKey, String username, String newPassword, String validCode, TokenListener listener);
    void setAppid(String appId, String appKey);
    void setBackArrow(boolean back);
    void setConnectUrl(String ssoLoginUrl, String ssoSmsPort);
    void setFindPwdCallBack(BoolCallBack callBack);
    void setLogLevel(int logLevel);
    void setLoginAccoutType(int loginType);
    void setLoginCancelEnable(boolean isCancelable);
    void setLoginPageCancelBack(ICallBack callBack);
    void setLogo(int logoResId);
    void setLogoutCallBack(ICallBack callBack);
    void setPackageName(String packageName);
    void setThemeColor(int color);
    void setThirdAuthn(int authnType, ThirdEventListener listener);
    void setTokenProcess(TokenProcess process);
    void setUpgradeCallBack(BoolCallBack callBack);
    void setUserProtocol(String text);
    void setVisitorCallBack(JSONCallBack callBack);
    void showSmsRemindDialog(Context context);
    void showUpgradeDialog(Activity activity, String inputId, String userName, String type);
    void showUserInfo(String appId, String appKey, String username);
    void unRegisterCallBacks();
    void upLoadAvatar(String appId, String appKey, String username, String avatarFile, TokenListener listener);
    void upgradeUser(String appId, String appKey, String username, String password, TokenListener listener);
    void verifyOldPhone(String appId, String appKey, String oldPhone, String identifyCode, TokenListener listener);
}
