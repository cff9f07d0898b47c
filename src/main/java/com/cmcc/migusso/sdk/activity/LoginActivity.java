/*
 * Runs the account login screen and sends each login path into MiguAuthApi token calls: typed
 * username and password, one-tap default login, "datasms" login, and up to four configured
 * third-party icons. handleLoginResult turns a token reply into a broadcast plus a Message for
 * LoginMessageHandler. On resultCode 102000 with a token it starts LoginSyncThread instead.
 * handleAsyncResult handles the boolean-result JSON the same way. initData fills appId, the auth
 * api and the sorted third-party slots that onCreate reads, so it has to run first. The static
 * methods hand private fields to code holding only the activity.
 */
package com.cmcc.migusso.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.auth.LoginAccountInputWatcher;
import app.auth.AutoCompleteCallback;
import app.auth.AutoLoginTokenListener;
import app.auth.ChangePasswordCallback;
import app.auth.EmailSuggestAdapter;
import app.auth.ErrorDialog;
import app.auth.LoginCancelListener;
import app.auth.LoginCancelListenerAlt;
import app.auth.LoginConfirmListener;
import app.auth.LoginLayoutHandler;
import app.auth.LoginMessageHandler;
import app.auth.LoginSyncThread;
import app.auth.MessageDialog;
import app.auth.OpenRegisterListener;
import app.auth.PasswordInputWatcher;
import app.auth.PopupDismissListener;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SetPasswordCallback;
import app.auth.SmsPermissionCallback;
import app.auth.SmsRemindDialog;
import app.auth.SsoUtils;
import app.auth.StringUtils;
import app.auth.ThirdEventWrapper;
import app.auth.ThirdLoginDialog;

import org.json.JSONObject;

/**
 * Implements OnLayoutChangeListener only so that its own root layout can report keyboard changes.
 * onClick serves every clickable view registered in onCreate and matches them by resource ids
 * resolved by name at click time.
 */
public class LoginActivity extends SsoBaseActivity implements View.OnLayoutChangeListener {

    private LoginMessageHandler handler;// 主线程handler
    private LoginLayoutHandler uiHandler;// 键盘显示/隐藏时的布局handler
    private ICallBack callback;// sdk传入第三方backKey的监听

    private View rootLayout;// 登录界面最外层layout
    private TitleBar titleBar;// 登录界面标题栏

    private TextView smsLoginText;// 短信登录
    private TextView forgetPwdText;// 忘记密码

    private ClearEditText usernameEdit;// 手机号输入框
    private PasswordEditText passwordEdit;// 密码输入框
    private ImageView logoView;// logo

    private CircleButton loginButton;// 登录按钮
    private CircleButton autoLoginButton;// 一键登录按钮
    private RelativeLayout otherLoginLayout;// 其他方式登录布局

    private RelativeLayout usernameLayout;// 用户输入layout
    private ImageView usernameArrow;// 输入框右侧的下拉箭头
    /**
     * Four fixed icon slots. onCreate positions and fills only as many as there are configured
     * third-party entries, in ascending event-id order.
     */
    private ImageView thirdIcon1;
    private ImageView thirdIcon2;
    private ImageView thirdIcon3;
    private ImageView thirdIcon4;

    /**
     * Taken from SdkConfig's listenerMap and keyed by event id. When it is null, the whole
     * other-login row is hidden and no third-party click does anything.
     */
    private Map<Integer, ThirdEventWrapper> thirdLoginIcons;//第三方登录事件

    private boolean hasSavedUser = false;//当前是否有已经保存的用户
    private boolean loginInProgress = false;//当前是否正在登录中
    /**
     * Filled and sorted ascending in initData. Positions 0 to 3 become firstEventId to
     * fourthEventId, and any slot not filled stays 0.
     */
    private ArrayList<Integer> eventIds = new ArrayList<Integer>();//第三方登录方式id列表

    private List<String> historyUsers = null;// 历史user列表

    /**
     * Replaceable from outside through setLoadingDialog, and dismissed in onDestroy if still
     * showing.
     */
    private ErrorDialog loadingDialog = null;
    private MessageDialog messageDialog = null;// 提示的dialog

    private EmailSuggestAdapter autoCompleteAdapter;// 常用邮箱后缀adapter
    private EmailSuggestAdapter historyAdapter;// 历史用户adapter

    //    第三方登录方式id与图标名称
    private int firstEventId;
    private int secondEventId;
    private int thirdEventId;
    private int fourthEventId;
    /**
     * Drawable names from getIconName for each slot. A slot left at event id 0 gets null.
     */
    private String iconName1;
    private String iconName2;
    private String iconName3;
    private String iconName4;

    /**
     * Built lazily by updateAutoComplete on its first call and reused for the life of the
     * activity.
     */
    private ListView autoCompleteList;
    private PopupWindow autoCompletePopup;
    /**
     * Recreated in every onResume and used as the background of both the suggestion popup and the
     * history popup.
     */
    private GradientDrawable popupBackground;

    /**
     * Rebuilt each time the history dropdown opens. It can also be dropped from outside with
     * clearHistoryList.
     */
    private ListView historyList;
    private PopupWindow historyPopup;

    private ThirdLoginDialog thirdLoginDialog = null;//第三方登录后弹出的dialog

    private boolean historyShowing = false;//历史用户列表显示标志位
    private boolean autoFillFlag = false;//自动填充标志位

    private boolean useSso = true;//为false时隐藏标题栏右侧按钮

    /**
     * Copied from SdkConfig's cancelable in onCreate. Inside this class it is only read back
     * through isRegisterEnabled.
     */
    private boolean registerEnabled = false;
    private String implicitFlag = null;// 第三方登陆后返回重要标志位，1：设置密码；0：修改密码
    private String resultString = null;// 登录结果返回的文字提示信息
    private String loginUsername = null;// 登录结果中的用户名

    private String username;// 输入的用户名
    private String password;// 输入的密码

    /**
     * Set to true in every onResume and cleared by each deliberate exit path (child screens, back,
     * key presses, successful login). onPause therefore shows its toast only when the screen is
     * left some other way.
     */
    private boolean needAlarm;//标志位，是否需要提示用户离开了登录界面，默认都需要提示
    private TokenProcess tokenProcess; //sdk外部自行处理token的类，第三方可以实现该接口
    /**
     * Created in initData and nulled in onDestroy. Both login entry points log an error and skip
     * the network call when it is null.
     */
    private MiguAuthApi authnApi;

    /**
     * Stamped when the manual or one-tap login button is tapped. It is public and not read
     * anywhere in this class.
     */
    public long clickTimeMillis;

    /**
     * Static, so one value is shared by every instance of the screen. It is only set and read
     * through the static accessors below.
     */
    private static long lastActionTime;
    private static long lastLoginTime;

    /**
     * Static getters like this return the private field unchanged. Code that holds a LoginActivity
     * can then reach its views and state without the fields being widened.
     */
    public static RelativeLayout getUsernameLayout(LoginActivity activity) {
        return activity.usernameLayout;
    }

    public static LoginMessageHandler getMessageHandler(LoginActivity activity) {
        return activity.handler;
    }

    public static PopupWindow getHistoryPopup(LoginActivity activity) {
        return activity.historyPopup;
    }

    public static PasswordEditText getPasswordEdit(LoginActivity activity) {
        return activity.passwordEdit;
    }

    public static EmailSuggestAdapter getHistoryAdapter(LoginActivity activity) {
        return activity.historyAdapter;
    }

    /**
     * Static setters here return the value they just stored, so a caller can assign and use it in
     * one expression.
     */
    public static long setLastLoginTime(long time) {
        LoginActivity.lastLoginTime = time;
        return time;
    }

    public static long getLastLoginTime() {
        return lastLoginTime;
    }

    public static long setLastActionTime(long time) {
        LoginActivity.lastActionTime = time;
        return time;
    }

    public static long getLastActionTime() {
        return lastActionTime;
    }

    public static MessageDialog setTipDialog(LoginActivity activity, MessageDialog dialog) {
        activity.messageDialog = dialog;
        return dialog;
    }

    public static ErrorDialog setLoadingDialog(LoginActivity activity, ErrorDialog dialog) {
        activity.loadingDialog = dialog;
        return dialog;
    }

    public static void focusView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    public static void requestLogin(LoginActivity activity, String loginType) {
        activity.loginWithType(loginType);
    }

    public static boolean checkPermissionFor(LoginActivity activity, Context context, String permission) {
        return activity.checkPermission(context, permission);
    }

    /**
     * Clears the leave-screen toast flag and always returns false, the value written.
     */
    public static boolean clearNeedAlarm(LoginActivity activity) {
        activity.needAlarm = false;
        return false;
    }

    public static boolean setHasSavedUser(LoginActivity activity, boolean saved) {
        activity.hasSavedUser = saved;
        return saved;
    }

    public static ICallBack getCallback(LoginActivity activity) {
        return activity.callback;
    }

    public static boolean setAutoFillFlag(LoginActivity activity, boolean flag) {
        activity.autoFillFlag = flag;
        return flag;
    }

    public static ClearEditText getUsernameEdit(LoginActivity activity) {
        return activity.usernameEdit;
    }

    public static boolean setLoginInProgress(LoginActivity activity, boolean inProgress) {
        activity.loginInProgress = inProgress;
        return inProgress;
    }

    public static ImageView getUsernameArrow(LoginActivity activity) {
        return activity.usernameArrow;
    }

    public static boolean isUserSaved(LoginActivity activity) {
        return activity.hasSavedUser;
    }

    public static boolean isLoginInProgress(LoginActivity activity) {
        return activity.loginInProgress;
    }

    public static CircleButton getLoginButton(LoginActivity activity) {
        return activity.loginButton;
    }

    public static boolean isAutoFill(LoginActivity activity) {
        return activity.autoFillFlag;
    }

    public static void hideAutoComplete(LoginActivity activity) {
        activity.dismissAutoComplete();
    }

    public static boolean clearHistoryShowing(LoginActivity activity) {
        activity.historyShowing = false;
        return false;
    }

    public static void hideHistoryPopup(LoginActivity activity) {
        activity.dismissHistoryPopup();
    }

    /**
     * Dropping the adapter, list and popup references is harmless: the next history toggle builds
     * new ones, and dismissHistoryPopup checks historyPopup for null.
     */
    public static EmailSuggestAdapter clearHistoryAdapter(LoginActivity activity) {
        activity.historyAdapter = null;
        return null;
    }

    public static ListView clearHistoryList(LoginActivity activity) {
        activity.historyList = null;
        return null;
    }

    public static PopupWindow clearHistoryPopup(LoginActivity activity) {
        activity.historyPopup = null;
        return null;
    }

    public static TokenProcess getTokenProcess(LoginActivity activity) {
        return activity.tokenProcess;
    }

    public static boolean isRegisterEnabled(LoginActivity activity) {
        return activity.registerEnabled;
    }

    public static String getUsername(LoginActivity activity) {
        return activity.username;
    }

    public static View getRootLayout(LoginActivity activity) {
        return activity.rootLayout;
    }

    public static String getResultString(LoginActivity activity) {
        return activity.resultString;
    }

    public static String getLoginUsername(LoginActivity activity) {
        return activity.loginUsername;
    }

    public static String getImplicitFlag(LoginActivity activity) {
        return activity.implicitFlag;
    }

    /**
     * Picks the follow-up dialog from implicitFlag as saved by handleLoginResult: "0" wires a
     * ChangePasswordCallback and "1" a SetPasswordCallback. Null or any other value shows no
     * dialog and leaves thirdLoginDialog unchanged.
     */
    public static void showThirdLoginDialog(LoginActivity activity) {
        if ("0".equals(activity.implicitFlag)) {
            activity.thirdLoginDialog = new ThirdLoginDialog(activity, activity.resultString, "", new ChangePasswordCallback(activity));
            activity.thirdLoginDialog.show();
        } else if ("1".equals(activity.implicitFlag)) {
            activity.thirdLoginDialog = new ThirdLoginDialog(activity, activity.resultString, "", new SetPasswordCallback(activity));
            activity.thirdLoginDialog.show();
        }
    }

    public static ErrorDialog getLoadingDialog(LoginActivity activity) {
        return activity.loadingDialog;
    }

    public static MessageDialog getTipDialog(LoginActivity activity) {
        return activity.messageDialog;
    }

    public static String getPassword(LoginActivity activity) {
        return activity.password;
    }

    public static ImageView getLogoView(LoginActivity activity) {
        return activity.logoView;
    }

    /**
     * Shows the SMS reminder dialog until the flag stored by SmsRemindDialog reads exactly "true";
     * after that, each call goes straight to the SEND_SMS check. If the permission is already
     * held, or the API level is below 23, a "datasms" login starts at once. Otherwise
     * checkPermission has issued request code 1, and onRequestPermissionsResult continues from
     * there.
     */
    public static void checkSmsPermission(final LoginActivity mine, final Context mContext) {
        String smsFlag = SmsRemindDialog.getSmsRemind(mContext);

        if (StringUtils.isEmpty(smsFlag) || !smsFlag.equals("true")) {
            // 首次提示发短信对话框
            SmsRemindDialog smsDialog = new SmsRemindDialog(mContext, new SmsPermissionCallback(mine, mContext));
            smsDialog.show();
        } else {
            if (mine.checkPermission(mContext, Manifest.permission.SEND_SMS)) {
                mine.loginWithType("datasms");
            }
        }
    }

    /**
     * Drives the email-suffix dropdown under the username field, using the text after the first
     * '@'. The adapter, list and popup are created on the first call and reused afterwards. Height
     * is wrap-content below five rows and capped at five 32dp rows otherwise. A filter that
     * matches nothing closes the popup and returns. Otherwise a popup already showing is resized
     * in place, and a hidden one drops down below the field.
     */
    public static void updateAutoComplete(final LoginActivity mine, Editable editable) {
        // indexOf gives -1 without an '@'. For empty text, -1 + 1 equals length 0, so the reset
        // branch runs and the full list shows. For "abc", 0 is not 3, so the filter branch runs on
        // substring(0), the whole text.
        int atIndex = editable.toString().indexOf("@");
        if (mine.autoCompleteAdapter == null) {
            mine.autoCompleteAdapter = new EmailSuggestAdapter(mine);
        }
        if (mine.autoCompleteList == null) {
            mine.autoCompleteList = new ListView(mine.context);
            mine.autoCompleteList.setDivider(null);
            mine.autoCompleteList.setVerticalScrollBarEnabled(false);
            mine.autoCompleteList.setAdapter(mine.autoCompleteAdapter);
        }
        if (mine.autoCompletePopup == null) {
            // Width is fixed to the username field's width when the popup is first created. Later
            // update calls pass -1 for width, which keeps it.
            mine.autoCompletePopup = new PopupWindow(mine.autoCompleteList, mine.usernameEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            mine.autoCompletePopup.setBackgroundDrawable(mine.popupBackground);
            mine.autoCompletePopup.setOutsideTouchable(true);
            // Not focusable, so key input stays in the username field while the list is open.
            // INPUT_METHOD_NEEDED keeps the popup usable with the soft keyboard shown.
            mine.autoCompletePopup.setFocusable(false);
            mine.autoCompletePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        }
        // This sizing uses the adapter's count from before this call's filtering. The branches
        // below set the height again once the adapter is reset or filtered.
        if (mine.autoCompleteAdapter.getCount() < 5) {
            mine.autoCompletePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            mine.autoCompletePopup.setHeight(5 * SsoUtils.dipToPx(mine.context, 32));
        }
        // '@' as the last character means no suffix has been typed yet, so the adapter goes back
        // to its full suggestion list.
        if (atIndex + 1 == editable.length()) {
            mine.autoCompleteAdapter.resetSuggestions();
            // After a reset the height is set straight to the five-row cap, without looking at the
            // count.
            mine.autoCompletePopup.setHeight(5 * SsoUtils.dipToPx(mine.context, 32));
        } else {
            // Everything after the first '@' is the filter key. For "a@gm" the key is "gm".
            String keyStr = editable.toString().substring(editable.toString().indexOf("@") + 1);
            mine.autoCompleteAdapter.filterSuggestions(keyStr);
            if (mine.autoCompleteAdapter.getCount() < 5) {
                mine.autoCompletePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                mine.autoCompletePopup.setHeight(5 * SsoUtils.dipToPx(mine.context, 32));
            }
            if (mine.autoCompleteAdapter.getCount() == 0) {
                mine.dismissAutoComplete();
                return;
            }
        }
        // The popup was created above if missing, so it is never null here. The -1 passed to
        // update keeps the current width while the height follows the new row count.
        if (mine.autoCompletePopup != null) {
            if (mine.autoCompletePopup.isShowing()) {
                mine.autoCompletePopup.update(mine.usernameEdit, -1, mine.autoCompletePopup.getHeight());
            } else {
                mine.autoCompletePopup.showAsDropDown(mine.usernameEdit);
            }
        }
    }

    /**
     * Maps a token-call JSON reply onto the app broadcast and a handler Message. A null reply
     * broadcasts code 1 and sends an empty text message. Every send checks handler for null
     * because onDestroy nulls it, while a reply can still arrive after that.
     */
    public static void handleLoginResult(final LoginActivity mine, JSONObject result, String loginType) {
        String iconName;
        if (TextUtils.isEmpty(loginType)) {
            iconName = "";
        } else {
            iconName = "";
        }
        if (result == null) {
            Message message = Message.obtain();
            String str = "";
            message.obj = str;
            if (mine.handler != null) {
                mine.handler.sendMessage(message);
            }
            SsoUtils.broadcastEvent(mine.context, iconName, mine.username, 1, "");
        } else {
            SdkLog.debugTagged("LoginActivity", "json : " + result.toString());
            // A missing resultCode becomes -1, which takes the generic failure path below.
            int resultCode = result.optInt("resultCode", -1);
            String xresultString = result.optString("resultString");
            String userNameStr = mine.username;
            // Prefers the name typed on this screen. loginWithType empties username, so one-tap
            // and "datasms" logins report the username from the reply instead.
            if (TextUtils.isEmpty(userNameStr)) {
                userNameStr = result.optString("username");
            }
            SsoUtils.broadcastEvent(mine.context, iconName, userNameStr, resultCode, xresultString);
            if (resultCode == 102000) {
                String token = result.optString("token", null);
                // A success code without a token is reported like a failure: message.what stays 0
                // and the text is empty.
                if (TextUtils.isEmpty(token)) {
                    Message message = Message.obtain();
                    message.obj = new String("");
                    if (mine.handler != null) {
                        mine.handler.sendMessage(message);
                    }
                } else {
                    // These three values are kept for the static getters and for
                    // showThirdLoginDialog. The token itself goes only to LoginSyncThread.
                    mine.resultString = result.optString("resultString", null);
                    mine.loginUsername = result.optString("username", null);
                    mine.implicitFlag = result.optString("implicit", null);
                    new LoginSyncThread(mine, token).start();
                }
            } else {
                Message message = Message.obtain();
                // what carries the raw resultCode so the handler can branch on it. What obj holds
                // depends on the code.
                message.what = resultCode;
                String str = "";
                switch (resultCode) {
                    case 103507:
                    case 103515:
                    case 103516:
                    case 103607:
                        // For these four codes the whole JSON object travels as obj, not a string.
                        message.obj = result;
                        break;
                    case 103602:
                        // For this code obj is the reply's bindAccount field, which is an empty
                        // string if absent.
                        str = result.optString("bindAccount");
                        message.obj = str;
                        break;
                    default:
                        // Only 102201 gets fixed text. Every other code, 103103 to 103106
                        // included, leaves str empty and so falls back to the reply's
                        // resultString.
                        switch (resultCode) {
                            case 102201:
                                str = "自动登录失败";
                                break;
                            case 103103:
                            case 103105:
                            case 103106:
                                str = "";
                                break;
                            default:
                                str = "";
                                break;
                        }
                        if (TextUtils.isEmpty(str)) {
                            message.obj = result.optString("resultString");
                        } else {
                            message.obj = str;
                        }
                        break;
                }
                if (mine.handler != null) {
                    mine.handler.sendMessage(message);
                }
            }
        }
    }


    /**
     * Maps event ids 1, 2 and 4 to named drawables. Any id outside 1 to 4, including the 0 of an
     * unfilled slot, yields null.
     */
    private static String getIconName(int eventId) {
        String sec = null;
        switch (eventId) {
            case 1:
                sec = "icon_qq";
                break;
            case 2:
                sec = "icon_wechat";
                break;
            case 3:
                sec = "";
                break;
            case 4:
                sec = "icon_weibo";
                break;
            default:
                break;
        }
        return sec;
    }

    /**
     * Does nothing when the popup was never built or is already hidden.
     */
    private void dismissAutoComplete() {
        if (autoCompletePopup != null && autoCompletePopup.isShowing()) {
            autoCompletePopup.dismiss();
        }
    }

    /**
     * historyShowing is cleared only when a popup was actually showing. The arrow image is not
     * touched here.
     */
    private void dismissHistoryPopup() {
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
            historyShowing = false;
        }
    }

    /**
     * Returns true without asking below API 23, or when the permission is already granted.
     * Otherwise it requests that one permission with request code 1, handled in
     * onRequestPermissionsResult, and returns false so the caller stops. The context field has to
     * be an Activity for the cast.
     */
    private boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            SdkLog.debug("check permission " + permission + " not granted");
            ActivityCompat.requestPermissions((Activity) this.context,
                    new String[]{permission}, 1);
            return false;
        } else {
            SdkLog.debug("check permission " + permission + " granted");
            return true;
        }
    }

    /**
     * Copies credentials, the auth api, the token hook, the back-key callback and useSso from the
     * SdkConfig singleton, and builds both handlers. Third-party ids are sorted so the first slot
     * always gets the smallest id. For example, ids {4, 1, 2} fill the slots as 1, 2, 4 and leave
     * fourthEventId at 0.
     */
    @Override
    protected final void initData() {
        // 获取数据,设置监听
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authnApi = MiguAuthFactory.createMiguApi(this);
        tokenProcess = SdkConfig.getInstance().tokenProcess;
        handler = new LoginMessageHandler(this);
        uiHandler = new LoginLayoutHandler(this);
        thirdLoginIcons = SdkConfig.getInstance().listenerMap;
        if (thirdLoginIcons != null) {
            // eventIds is appended to and never cleared, so it is correct only while initData runs
            // once per instance.
            for (Map.Entry<Integer, ThirdEventWrapper> entry : thirdLoginIcons.entrySet()) {
                eventIds.add(entry.getKey());
            }
            Collections.sort(eventIds);
            SdkLog.debug("mEventIds " + eventIds.toString());
            // Only counts from one to four fill slots. With five or more ids, no branch matches
            // and every slot stays 0.
            if (eventIds.size() == 4) {
                firstEventId = eventIds.get(0);
                secondEventId = eventIds.get(1);
                thirdEventId = eventIds.get(2);
                fourthEventId = eventIds.get(3);
            } else if (eventIds.size() == 3) {
                firstEventId = eventIds.get(0);
                secondEventId = eventIds.get(1);
                thirdEventId = eventIds.get(2);
            } else if (eventIds.size() == 2) {
                firstEventId = eventIds.get(0);
                secondEventId = eventIds.get(1);
            } else if (eventIds.size() == 1) {
                firstEventId = eventIds.get(0);
            }
            iconName1 = getIconName(firstEventId);
            iconName2 = getIconName(secondEventId);
            iconName3 = getIconName(thirdEventId);
            iconName4 = getIconName(fourthEventId);
        }
        SdkConfig.getInstance();
        callback = SdkConfig.getInstance().callBack;
        useSso = SdkConfig.getInstance().useSso;
    }

    /**
     * Handles a JSON carrying a boolean result and an errorString. On success it saves the typed
     * username to history, clears needAlarm, closes the loading view and sends what 16. On failure
     * it sends what 20 with the error text. tokenProcess.afterLogin sees every non-null result
     * before the message goes out. A null result sends an empty text message with what 0.
     */
    @Override
    protected final void handleAsyncResult(JSONObject result) {
        if (result == null) {
            Message message = Message.obtain();
            message.obj = new String("");
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else {
            SdkLog.debugTagged("LoginActivity handle AsyncResult ", result.toString());
            // optBoolean yields false when the key is missing, so a malformed result counts as a
            // failure.
            boolean resul = result.optBoolean("result");
            String error = result.optString("errorString");
            Message msg = Message.obtain();
            if (resul) {
                // An empty username, as left by loginWithType, is not written to history.
                if (!TextUtils.isEmpty(username)) {
                    SsoUtils.addSsoHistoryUser(context, username);
                }
                needAlarm = false;
                dismissLoading();
                msg.what = 16;
            } else {
                msg.what = 20;
                if (!TextUtils.isEmpty(error)) {
                    msg.obj = error;
                } else {
                    msg.obj = new String("");
                }
            }

            if (tokenProcess != null) {
                tokenProcess.afterLogin(result);
            }

            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Request codes 50 and 51 are the SMS-login and find-password screens started in onClick. The
     * log text ties 52, 53 and 54 to registration, security verification and password change. A
     * success result clears needAlarm before finish so onPause shows no toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resulCode, Intent intent) {
        super.onActivityResult(requestCode, resulCode, intent);
        SdkLog.debugTagged("LoginActivity", "onActivityResult  requestCode : " + requestCode + " resulCode : " + resulCode);
        switch (requestCode) {
            case 50:
                if (resulCode == RESULT_OK) {
                    needAlarm = false;
                    SdkLog.debugTagged("LoginActivity", "BACK FROM SMSLOGINACTIVITY SUCCESS.");
                    finish();
                }
                break;
            case 51:
                if (resulCode == RESULT_OK) {
                    needAlarm = false;
                    SdkLog.debugTagged("LoginActivity", "BACK FROM FINDPASSWORDACTIVITY SUCCESS.");
                    finish();
                }
                break;
            case 52:
                if (resulCode == RESULT_OK) {
                    needAlarm = false;
                    SdkLog.debugTagged("LoginActivity", "BACK FROM REGISTERACTIVITY SUCCESS.");
                    finish();
                } else if (resulCode == 37 && intent != null) {
                    String alreadyRegisterUser = intent.getStringExtra("ALREADY_REGISTER_USER");
                    if (alreadyRegisterUser != null && StringUtils.isPhoneNumber(alreadyRegisterUser)) {
                        usernameEdit.setText(alreadyRegisterUser);
                    }
                }
                break;
            case 53:
                if (resulCode == RESULT_OK) {
                    needAlarm = false;
                    SdkLog.debugTagged("LoginActivity", "BACK FROM SECURITYVERIFYACTIVITY SUCCESS.");
                    if (!TextUtils.isEmpty(username)) {
                        SsoUtils.addSsoHistoryUser(context, username);
                    }
                    finish();
                }
                break;
            // This branch finishes whatever the result code is.
            case 54:
                SdkLog.debugTagged("LoginActivity", "BACK FROM CHANGEPASSWORDACTIVITY.");
                needAlarm = false;
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Calls the configured ICallBack first, if there is one, then closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (callback != null) {
            callback.callback();
        }
        finish();
    }

    /**
     * Each branch compares the clicked view's id with an id resolved by name through SsoUtils, so
     * the layout names must match these strings.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == SsoUtils.getIdResId(this, "sso_login_btn")) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden first so the tips, dialog or loading view that follow are not
            // covered.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            clickTimeMillis = System.currentTimeMillis();
            username = usernameEdit.getText().toString().trim();
            password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(username)) {
                showTip("");
            } else if (TextUtils.isEmpty(password)) {
                showTip("");
            } else if (SdkConfig.getInstance().retryCount == 3 && !StringUtils.isPhoneNumber(username)) {
                messageDialog = new MessageDialog(context, "请输入正确的手机号码");
                messageDialog.show();
            } else {
                if (authnApi == null) {
                    SdkLog.errorTagged("LoginActivity", "authnHelper is null");
                } else {
                    // The loading view comes from the base class and gets a LoginCancelListener.
                    // Authentication type 2 is requested with the typed credentials, and the
                    // answer goes to an AutoLoginTokenListener tagged "mannal".
                    showLoading("");
                    setLoadingCancelable(false);
                    progressDialog.setOnCancelListener(new LoginCancelListener(this));
                    authnApi.getAccessTokenByCondition(appId, appKey, 2, username, password, new AutoLoginTokenListener(this, "mannal"));
                }
            }
        } else if (v.getId() == SsoUtils.getIdResId(this, "sso_login_autologin_btn")) {
            SdkLog.debug("loginActivity runs on thread " + Thread.currentThread().getName());
            clickTimeMillis = System.currentTimeMillis();
            // Goes through loginWithType, which empties username so the reply's username is
            // reported instead.
            loginWithType("default");
        } else if (v.getId() == SsoUtils.getIdResId(this, "sso_login_smslogin_tv")) {
            // needAlarm is cleared before leaving. A valid phone number already typed is handed on
            // as INPUT_PHONENUMBER.
            needAlarm = false;
            Intent intent = new Intent(this, SmsLoginActivity.class);
            if (StringUtils.isPhoneNumber(usernameEdit.getText().toString().trim())) {
                intent.putExtra("INPUT_PHONENUMBER", usernameEdit.getText().toString().trim());
            }
            intent.putExtra("FROM_DEFAULT_LOGINACTIVITY", true);
            startActivityForResult(intent, 50);
        } else if (v.getId() == SsoUtils.getIdResId(this, "sso_login_forgetpwd_tv")) {
            needAlarm = false;
            Intent intent = new Intent(this, FindPasswordActivity.class);
            if (StringUtils.isPhoneNumber(usernameEdit.getText().toString().trim())) {
                intent.putExtra("INPUT_PHONENUMBER", usernameEdit.getText().toString().trim());
            }
            intent.putExtra("FROM_DEFAULT_LOGINACTIVITY", true);
            startActivityForResult(intent, 51);
        } else if (v.getId() == SsoUtils.getIdResId(this, "sso_login_thirdlogin_iv_1")) {
            // isRapidClick drops repeated taps. The slot's sorted event id decides which
            // configured listener runs.
            if (SsoUtils.isRapidClick()) {
                return;
            }
            needAlarm = false;
            startThirdLogin(firstEventId);
        } else if (v.getId() == SsoUtils.getIdResId(this, "sso_login_thirdlogin_iv_2")) {
            if (SsoUtils.isRapidClick()) {
                return;
            }
            needAlarm = false;
            startThirdLogin(secondEventId);
        } else if (v.getId() == SsoUtils.getIdResId(this, "sso_login_thirdlogin_iv_3")) {
            if (SsoUtils.isRapidClick()) {
                return;
            }
            needAlarm = false;
            startThirdLogin(thirdEventId);
        } else if (v.getId() == SsoUtils.getIdResId(this, "sso_login_thirdlogin_iv_4")) {
            if (SsoUtils.isRapidClick()) {
                return;
            }
            needAlarm = false;
            startThirdLogin(fourthEventId);
        } else if (v.getId() == SsoUtils.getIdResId(this, "sso_login_username_imgR")) {
            // historyShowing flips on every tap, and the arrow image follows it even when there is
            // no history and no popup opens.
            historyShowing = !historyShowing;
            if (historyShowing) {
                usernameArrow.setImageDrawable(getResources().getDrawable(SsoUtils.getDrawableId(context, "sso_up")));
                historyUsers = SsoUtils.getSsoHistoryUsers(context);
                if (historyUsers != null && historyUsers.size() != 0) {
                    SdkLog.debug("cmcc sso local mHistoryUserList " + historyUsers.toString());
                    // A fresh adapter, list and popup are built on each opening. Three rows or
                    // fewer wrap content; more are capped at three 32dp rows so the list scrolls.
                    historyAdapter = new EmailSuggestAdapter(LoginActivity.this, historyUsers);
                    historyList = new ListView(context);
                    historyList.setVerticalScrollBarEnabled(false);
                    historyList.setDivider(null);
                    historyList.setAdapter(historyAdapter);
                    if (historyAdapter.getCount() <= 3) {
                        historyPopup = new PopupWindow(
                                historyList,
                                usernameEdit.getWidth(),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        historyPopup = new PopupWindow(
                                historyList,
                                usernameEdit.getWidth(),
                                3 * SsoUtils.dipToPx(context, 32));
                    }
                    historyPopup.setBackgroundDrawable(popupBackground);
                    historyPopup.setOutsideTouchable(true);
                    historyPopup.setFocusable(false);
                    historyPopup.showAsDropDown(usernameEdit);
                    // The dismiss listener is attached after showing, so closes by outside touch
                    // also reach PopupDismissListener.
                    historyPopup
                            .setOnDismissListener(new PopupDismissListener(LoginActivity.this));
                }
            } else {
                usernameArrow.setImageDrawable(getResources().getDrawable(SsoUtils.getDrawableId(context, "sso_down")));
                dismissHistoryPopup();
            }
        }
    }

    /**
     * Builds the screen from resources looked up by name. It then fills the logo, the third-party
     * row, the saved username and the username input rules, and finally registers every listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(this, "sso_activity_login"));
        // The cast requires the root of sso_activity_login to be a LinearLayout.
        rootLayout = (LinearLayout) findViewById(SsoUtils.getIdResId(this, "sso_login_root"));
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(this, "sso_login_title_bar"));
        logoView = (ImageView) findViewById(SsoUtils.getIdResId(this, "sso_login_logo"));
        usernameLayout = (RelativeLayout) findViewById(SsoUtils.getIdResId(this, "sso_login_username_layout"));
        otherLoginLayout = (RelativeLayout) findViewById(SsoUtils.getIdResId(this, "sso_other_login_way_rl"));
        usernameEdit = (ClearEditText) findViewById(SsoUtils.getIdResId(this, "sso_login_username_edt"));
        usernameArrow = (ImageView) findViewById(SsoUtils.getIdResId(this, "sso_login_username_imgR"));
        passwordEdit = (PasswordEditText) findViewById(SsoUtils.getIdResId(this, "sso_login_password_edt"));
        loginButton = (CircleButton) findViewById(SsoUtils.getIdResId(this, "sso_login_btn"));
        autoLoginButton = (CircleButton) findViewById(SsoUtils.getIdResId(this, "sso_login_autologin_btn"));
        smsLoginText = (TextView) findViewById(SsoUtils.getIdResId(this, "sso_login_smslogin_tv"));
        forgetPwdText = (TextView) findViewById(SsoUtils.getIdResId(this, "sso_login_forgetpwd_tv"));
        titleBar.setRightText(getResources().getString(SsoUtils.getStringId(this, "sso_str_register")));
        titleBar.setBarColor(getResources().getColor(SsoUtils.getColorId(this, "sso_color_maintheme")));

        String logoStr = null;
        if (!TextUtils.isEmpty(appId)) {
            if (appId.contains("")) {
                logoStr = "logo_game";
            } else if (appId.contains("")) {
                logoStr = "logo_anime";
            } else if (appId.contains("")) {
                logoStr = "logo_music";
            } else if (appId.contains("")) {
                logoStr = "logo_video";
            } else if (appId.contains("")) {
                logoStr = "logo_read";
            }
        }
        SdkLog.errorTagged("logoStr", "appid:" + appId + ",logoStr:" + logoStr);
        int defaultIconId = SdkConfig.getInstance().timeout;
        if (!TextUtils.isEmpty(logoStr)) {
            logoView.setBackgroundDrawable(SsoUtils.loadDensityDrawable(context, logoStr));
        } else {
            ViewGroup.LayoutParams imageparams = logoView.getLayoutParams();
            imageparams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            logoView.setLayoutParams(imageparams);
            logoView.setImageResource(defaultIconId);
        }
        thirdIcon1 = (ImageView) findViewById(SsoUtils.getIdResId(this, "sso_login_thirdlogin_iv_1"));
        thirdIcon2 = (ImageView) findViewById(SsoUtils.getIdResId(this, "sso_login_thirdlogin_iv_2"));
        thirdIcon3 = (ImageView) findViewById(SsoUtils.getIdResId(this, "sso_login_thirdlogin_iv_3"));
        thirdIcon4 = (ImageView) findViewById(SsoUtils.getIdResId(this, "sso_login_thirdlogin_iv_4"));
        // Each icon is forced to a 32dp square before positioning, which the margin formulas below
        // depend on.
        RelativeLayout.LayoutParams ivParams1 = (RelativeLayout.LayoutParams) thirdIcon1.getLayoutParams();
        ivParams1.width = SsoUtils.dipToPx(context, 32);
        ivParams1.height = SsoUtils.dipToPx(context, 32);
        RelativeLayout.LayoutParams ivParams2 = (RelativeLayout.LayoutParams) thirdIcon2.getLayoutParams();
        ivParams2.width = SsoUtils.dipToPx(context, 32);
        ivParams2.height = SsoUtils.dipToPx(context, 32);
        RelativeLayout.LayoutParams ivParams3 = (RelativeLayout.LayoutParams) thirdIcon3.getLayoutParams();
        ivParams3.width = SsoUtils.dipToPx(context, 32);
        ivParams3.height = SsoUtils.dipToPx(context, 32);
        RelativeLayout.LayoutParams ivParams4 = (RelativeLayout.LayoutParams) thirdIcon4.getLayoutParams();
        ivParams4.width = SsoUtils.dipToPx(context, 32);
        ivParams4.height = SsoUtils.dipToPx(context, 32);
        SdkLog.debug("mOneIconStr: " + iconName1 + " mTwoIconStr: "
                + iconName2 + " , mTthreeIconStr : " + iconName3 + " , mFourIconStr : " + iconName4);
        if (thirdLoginIcons == null) {
            // 若无第三方登录方式， 隐藏 其他登录方式
            otherLoginLayout.setVisibility(View.GONE);
        } else {
            otherLoginLayout.setVisibility(View.VISIBLE);
            if (thirdLoginIcons.size() == 1) {
                ivParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                thirdIcon1.setLayoutParams(ivParams1);
                thirdIcon1.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName1));
            } else if (thirdLoginIcons.size() == 2) {
                // Two icons: equal outer margins around two 32dp icons with a 35dp gap between
                // them. On a 1080px-wide screen where 32dp is 96px and 35dp is 105px, margin =
                // (1080 - 192 - 105) / 2 = 391px.
                int margin = (getResources().getDisplayMetrics().widthPixels
                        - SsoUtils.dipToPx(context, 32)
                        * 2 - SsoUtils.dipToPx(context, 35)) / 2;
                ivParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ivParams1.leftMargin = margin;
                thirdIcon1.setLayoutParams(ivParams1);
                thirdIcon1.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName1));
                ivParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ivParams2.rightMargin = margin;
                thirdIcon2.setLayoutParams(ivParams2);
                thirdIcon2.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName2));
            } else if (thirdLoginIcons.size() == 3) {
                // Three icons: fixed 50dp side margins, with the middle icon centred in the row.
                int margin = SsoUtils.dipToPx(context, 50);
                ivParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ivParams1.leftMargin = margin;
                thirdIcon1.setLayoutParams(ivParams1);
                thirdIcon1.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName1));
                ivParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                thirdIcon2.setLayoutParams(ivParams2);
                thirdIcon2.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName2));
                ivParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ivParams3.rightMargin = margin;
                thirdIcon3.setLayoutParams(ivParams3);
                thirdIcon3.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName3));
            } else if (thirdLoginIcons.size() == 4) {
                // Four icons: five equal gaps. With a 1080px width and 96px icons, px = (1080 -
                // 384) / 5 = 139px. Icons 2 and 3 are placed relative to icons 1 and 4 by id, so
                // those views need ids in the layout.
                int px = (getResources().getDisplayMetrics().widthPixels - SsoUtils.dipToPx(context, 32) * 4) / 5;
                ivParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ivParams1.leftMargin = px;
                thirdIcon1.setLayoutParams(ivParams1);
                thirdIcon1.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName1));
                ivParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ivParams4.rightMargin = px;
                thirdIcon4.setLayoutParams(ivParams4);
                thirdIcon4.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName4));
                ivParams2.addRule(RelativeLayout.RIGHT_OF, thirdIcon1.getId());
                ivParams2.leftMargin = px;
                thirdIcon2.setLayoutParams(ivParams2);
                thirdIcon2.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName2));
                ivParams3.addRule(RelativeLayout.LEFT_OF, thirdIcon4.getId());
                ivParams3.rightMargin = px;
                thirdIcon3.setLayoutParams(ivParams3);
                thirdIcon3.setImageDrawable(SsoUtils.loadDensityDrawable(context, iconName3));
            }
        }
        // The first stored history user is prefilled, and hasSavedUser records that a prefill
        // happened.
        List<String> usernameList = SsoUtils.getSsoHistoryUsers(context);
        if (usernameList != null && usernameList.size() > 0) {
            usernameEdit.setText(usernameList.get(0));
            hasSavedUser = true;
        }
        // The login button starts disabled even when a username was prefilled.
        loginButton.setEnabled(false);

        // The one-tap button is hidden unless the SIM check in SsoUtils passes.
        if (!SsoUtils.isChinaMobileSim(context)) {
            autoLoginButton.setVisibility(View.GONE);
        }

        int retryCount = SdkConfig.getInstance().retryCount;

        String usernameEdit_hint;
        InputFilter[] inputFilter = new InputFilter[1];

        int inputType = InputType.TYPE_CLASS_TEXT;
        // retryCount picks the hint, the length cap and the keyboard. 3 gives a numeric field
        // capped at 11 characters. 1, 2 and any other value allow 40 characters of text and differ
        // only in the hint.
        switch (retryCount) {
            case 1:
                usernameEdit_hint = context.getString(SsoUtils.getStringId(context, "str_login_username_edit_hint"));
                inputFilter[0] = new InputFilter.LengthFilter(40);
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            case 2:
                usernameEdit_hint = context.getString(SsoUtils.getStringId(context, "str_login_username_edit_hint_no_username"));
                inputFilter[0] = new InputFilter.LengthFilter(40);
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            case 3:
                usernameEdit_hint = context.getString(SsoUtils.getStringId(context, "str_login_username_edit_hint_only_phoneNum"));
                inputFilter[0] = new InputFilter.LengthFilter(11);
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            default:
                usernameEdit_hint = context.getString(SsoUtils.getStringId(context, "str_login_username_edit_hint"));
                inputFilter[0] = new InputFilter.LengthFilter(40);
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
        }
        usernameEdit.setHint(usernameEdit_hint);
        usernameEdit.setFilters(inputFilter);
        usernameEdit.setInputType(inputType);

        if (!useSso) {
            titleBar.rightButton.setVisibility(View.GONE);
        }
        registerEnabled = SdkConfig.getInstance().cancelable;
        titleBar.setOnRightClickListener(new OpenRegisterListener(this));
        titleBar.setOnBackClickListener(new LoginConfirmListener(this));
        // The watchers and the autocomplete callback are registered after the prefill setText
        // above, so the prefill does not trigger them.
        usernameEdit.addTextChangedListener(new LoginAccountInputWatcher(this));
        passwordEdit.addTextChangedListener(new PasswordInputWatcher(this));
        usernameEdit.autoCompleteCallback = new AutoCompleteCallback(this);
        loginButton.setOnClickListener(this);
        autoLoginButton.setOnClickListener(this);
        smsLoginText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        usernameArrow.setOnClickListener(this);
        thirdIcon1.setOnClickListener(this);
        thirdIcon2.setOnClickListener(this);
        thirdIcon3.setOnClickListener(this);
        thirdIcon4.setOnClickListener(this);
        // Layout changes of the root view drive keyboard detection in onLayoutChange.
        rootLayout.addOnLayoutChangeListener(this);
    }

    /**
     * Pending messages are removed and handler is nulled. Replies arriving later hit the null
     * checks in the result methods and are dropped.
     */
    @Override
    protected void onDestroy() {
        authnApi = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only the first, non-repeated press of back or home clears needAlarm. The key is still passed
     * on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
                && event.getRepeatCount() == 0) {
            needAlarm = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Treats a gap of more than 100dp between the content view's bottom and the visible frame's
     * bottom as a shown keyboard. At density 3.0 the threshold is 300px, so a 700px gap sends obj
     * 1 to uiHandler and a 0px gap sends obj 2. Both popups are then re-anchored to the username
     * field, keeping their size.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        boolean isScreenShow = false;
        View rootView = getWindow().getDecorView().findViewById(
                android.R.id.content);
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        Resources resources = rootView.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int keyboardHeight = rootView.getBottom() - rect.bottom;
        if (keyboardHeight > 100 * displayMetrics.density) {
            isScreenShow = true;
        }
        if (isScreenShow) {
            Message message = Message.obtain();
            message.obj = 1;
            uiHandler.sendMessage(message);
        } else {
            Message message = Message.obtain();
            message.obj = 2;
            uiHandler.sendMessage(message);
        }
        if (autoCompletePopup != null) {
            autoCompletePopup.update(usernameEdit, -1, -1);
        }
        if (historyPopup != null) {
            historyPopup.update(usernameEdit, -1, -1);
        }
    }

    /**
     * Shows the leave-screen toast only if no deliberate exit path cleared needAlarm since the
     * last resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        SdkLog.debugTagged("LoginActivity", "onPause, isNeedAlerm=" + needAlarm);
        if (needAlarm) {
            Toast.makeText(getApplicationContext(), "您已离开登录界面", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only request code 1, issued by checkPermission, is handled. A grant retries the "datasms"
     * login, and a denial sends what 102208 to the main handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SdkLog.debug("request permission android.permission.SEND_SMS granted");
                    loginWithType("datasms");
                } else {
                    SdkLog.debug("request permission android.permission.SEND_SMS not granted");
                    if (handler != null) {
                        Message msg = handler.obtainMessage(102208);
                        handler.sendMessage(msg);
                    }
                }
                break;
        }
    }

    /**
     * The popup background is rebuilt and needAlarm set to true before the base resume. Every
     * return to this screen therefore arms the leave toast again.
     */
    @Override
    protected void onResume() {
        popupBackground = new GradientDrawable();
        popupBackground.setColor(Color.WHITE);
        popupBackground.setCornerRadius(5);
        popupBackground.setStroke(1, 0xFFE6E6E6);
        needAlarm = true;
        super.onResume();
    }

    /**
     * Closes both popups when the screen stops, so they are not left attached to a hidden window.
     */
    @Override
    protected void onStop() {
        dismissAutoComplete();
        dismissHistoryPopup();
        super.onStop();
    }

    /**
     * For event id 2, an app-install check runs first and shows a tip when it fails, but the flow
     * goes on. Without network only a tip is shown. Otherwise the configured wrapper's listener
     * gets the event id and this activity. A missing entry or listener does nothing.
     */
    private void startThirdLogin(int eventId) {
        if (eventId == 2) {
            SdkLog.info("wechat install ? " + SsoUtils.isWeChatInstalled(this));
            if (!SsoUtils.isWeChatInstalled(this)) {
                showTip("");
            }
        }
        if (!SsoUtils.isNetworkAvailable(this)) {
            showTip("网络不可用，请稍后重试~");
        } else {
            if (thirdLoginIcons != null && thirdLoginIcons.get(eventId) != null
                    && thirdLoginIcons.get(eventId).listener != null) {
                thirdLoginIcons.get(eventId).listener.onCallBack(eventId, this);
            }
        }
    }

    /**
     * Common entry for one-tap and "datasms" logins. username is emptied so result handling takes
     * the name from the reply. needAlarm is cleared before the call, and a LoginCancelListenerAlt
     * is attached to the loading view. The request passes null as the third argument, with the
     * login type and an empty-tagged AutoLoginTokenListener.
     */
    private void loginWithType(String loginType) {
        username = "";
        if (authnApi == null) {
            SdkLog.errorTagged("LoginActivity", "authnHelper is null");
        } else {
            needAlarm = false;
            showLoading("");
            setLoadingCancelable(false);
            progressDialog.setOnCancelListener(new LoginCancelListenerAlt(this));
            authnApi.getAccessToken(appId, appKey, null, loginType, new AutoLoginTokenListener(this, ""));
        }
    }
}
