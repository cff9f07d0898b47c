/*
 * Runs the screen for editing the nickname of the account given by the userName intent extra.
 * onCreate fills the field from the nickName extra and limits input with NickNameInputFilter plus
 * a 16-character cap. It also attaches outside listener classes to the title bar's back and
 * right-side save actions and to the text field, while onClick itself does nothing.
 * handleNickNameResult turns a response JSON into handler messages: 17 on success, 18 for coded
 * failures, 19 for the rest. Static accessors give those outside classes the user name, nickname,
 * API, title bar and error dialog.
 */
package com.cmcc.migusso.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import app.auth.ChangeNickNameClickListener;
import app.auth.ChangeNickNameHandler;
import app.auth.MessageDialog;
import app.auth.NickNameCloseListener;
import app.auth.NickNameInputFilter;
import app.auth.NickNameTextWatcher;
import app.auth.SdkConfig;
import app.auth.SsoUtils;

import org.json.JSONObject;

public class ChangeNickNameActivity extends SsoBaseActivity {

    private ClearEditText nickNameEt;
    private TitleBar titleBar;

    private MiguAuthApi authApi;
    private ChangeNickNameHandler handle;

    private String UserName;
    private String nickName;
    private MessageDialog errorDialog = null;
    /**
     * Held in a static field, so a single filter instance is shared by every instance of this
     * screen.
     */
    private static InputFilter nickNameFilter = new NickNameInputFilter();

    /**
     * Each static setter below stores the value on the given activity and returns that same value.
     */
    public static String getNickName(ChangeNickNameActivity activity) {
        return activity.nickName;
    }

    public static String setNickName(ChangeNickNameActivity activity, String nickName) {
        activity.nickName = nickName;
        return nickName;
    }

    @Override
    public void onClick(View v) {
    }


    public static MessageDialog getErrorDialog(ChangeNickNameActivity activity) {
        return activity.errorDialog;
    }

    /**
     * 获取到的请求结果进行处理
     *
     * @param jsonResult
     */
    public static void handleNickNameResult(ChangeNickNameActivity activity, JSONObject jsonResult) {
        // A null response sends message 19 with no text. Each send below is skipped when handle is
        // null.
        if (jsonResult == null) {
            Message msg = Message.obtain();
            msg.what = 19;
            if (null != activity.handle) {
                activity.handle.sendMessage(msg);
            }
        } else {
            int resultCode = jsonResult.optInt("resultCode", -1);

            // These codes send message 19 with the response's resultString as the text.
            if (resultCode == 102220 || resultCode == 102221 || resultCode == 102222
                    || resultCode == 102102 || resultCode == 102101) {
                Message msg = Message.obtain();
                msg.what = 19;
                msg.obj = jsonResult.optString("resultString");
                if (null != activity.handle) {
                    activity.handle.sendMessage(msg);
                }
            } else if (resultCode == 102000) {
                // Only 102000 counts as success and sends message 17 with no payload.
                Message msg = Message.obtain();
                msg.what = 17;
                if (null != activity.handle) {
                    activity.handle.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 18;
                // Failure message 18 carries the raw code in arg1. 103140 and 103143 get fixed
                // texts, and any other code uses resultString. For example, a missing resultCode
                // (-1) sends 18 with the resultString text.
                msg.arg1 = resultCode;
                String errMsg = null;
                switch (resultCode) {
                    case 103140:
                        errMsg = "  昵称设置失败";
                        break;
                    case 103143:
                        errMsg = "昵称格式非法";
                        break;
                    default:
                        if (jsonResult != null) {
                            errMsg = jsonResult.optString("resultString");
                        }
                        break;
                }
                msg.obj = errMsg;
                if (null != activity.handle) {
                    activity.handle.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 初始化操作
     */
    @Override
    protected final void initData() {
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(this);
        handle = new ChangeNickNameHandler(this);
        UserName = getIntent().getStringExtra("userName");
        nickName = getIntent().getStringExtra("nickName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(context, "sso_activity_change_nick_name"));
        // initData runs after the layout is set but before nickName is read below, because it
        // fills that field from the intent.
        initData();
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(context, "sso_change_nick_title_bar"));
        nickNameEt = (ClearEditText) findViewById(SsoUtils.getIdResId(context, "sso_change_nick_nameEt"));
        titleBar.setRightText(getResources().getString(SsoUtils.getStringId(ChangeNickNameActivity.this, "sso_str_change_nick_save")));
        // The save text starts in the error-tip color. It switches to the main theme color and the
        // field is pre-filled only when a non-empty nickname was passed in.
        titleBar.setRightTextColor(getResources().getColor(SsoUtils.getColorId(ChangeNickNameActivity.this, "sso_color_errtip")));
        if (!TextUtils.isEmpty(nickName)) {
            titleBar.setRightTextColor(getResources().getColor(SsoUtils.getColorId(context, "sso_color_maintheme")));
            nickNameEt.setText(nickName);
            titleBar.setFocusable(true);
            titleBar.setFocusableInTouchMode(true);
        }
        // nickNameFilter runs first, then the 16-character length cap trims the result.
        InputFilter[] filters = {nickNameFilter, new InputFilter.LengthFilter(16)};
        nickNameEt.setFilters(filters);
        titleBar.setOnBackClickListener(new NickNameCloseListener(this));
        titleBar.setOnRightClickListener(new ChangeNickNameClickListener(this));
        nickNameEt.addTextChangedListener(new NickNameTextWatcher(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps late results from reaching a destroyed screen, and a
        // showing error dialog is dismissed so its window does not leak.
        if (handle != null) {
        	handle.removeCallbacksAndMessages(null);
        }

        if (null != errorDialog) {
            if (errorDialog.isShowing()) {
            	errorDialog.dismiss();
            }
        }
    }

    public static String getUserName(ChangeNickNameActivity activity) {
        return activity.UserName;
    }

    public static MiguAuthApi getAuthApi(ChangeNickNameActivity activity) {
        return activity.authApi;
    }

    public static MessageDialog setErrorDialog(ChangeNickNameActivity activity, MessageDialog errorDialog) {
    	activity.errorDialog = errorDialog;
    	return errorDialog;
    }

    public static TitleBar getTitleBar(ChangeNickNameActivity activity) {
        return activity.titleBar;
    }
}
