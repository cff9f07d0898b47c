/*
 * Verifies the user's currently bound phone number, taken from the launching intent's "msisdn"
 * extra, with an SMS code. The get-SMS button requests a code and the verify button submits the
 * typed code; both calls hand listener objects built with this activity to MiguAuthApi.
 * handleVerifyResponse turns a verify response into a Message for VerifyOldPhoneHandler and
 * reports the outcome through EventReporter, timed from startTime. The countdown, timer, pending
 * flag and buttons are private, so static accessors let outside code read and change them. When
 * child request 100 returns a valid new phone, that number is passed on to this activity's caller.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.util.Timer;

import app.auth.ActionResultCode;
import app.auth.EventReporter;
import app.auth.GetResultStatus;
import app.auth.MessageDialog;
import app.auth.NoOpTouchListener;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SmsCodeTokenListener;
import app.auth.SmsLimitDialog;
import app.auth.SsoUtils;
import app.auth.StringUtils;
import app.auth.VerifyOldPhoneCloseListener;
import app.auth.VerifyOldPhoneHandler;
import app.auth.VerifyOldPhoneTextWatcher;
import app.auth.VerifyOldPhoneTokenListener;

import org.json.JSONObject;

public class VerifyOldPhoneActivity extends SsoBaseActivity {
    private String msisdn;
    private MiguAuthApi authApi;
    private String smsCode;
    /**
     * Set on each verify click, and used as the start time for every event report about that
     * attempt.
     */
    private long startTime;
    private Timer timer;

    private TitleBar titleBar;
    private ClearEditText phoneInput;
    private TextView phoneNumberText;
    private CircleButton verifyButton;
    private CircleButton getSmsButton;

    /**
     * Changed only through isPending and setPending.
     */
    private boolean pending = false;
    private int initialCountdown = 60;
    /**
     * Starts at initialCountdown (60), is lowered by decrementCountdown and can be reset by
     * setCountdown.
     */
    private int countdown = initialCountdown;

    /**
     * Created in initData; every send checks it for null first, because onDestroy clears its
     * queue.
     */
    private VerifyOldPhoneHandler handler = null;
    private MessageDialog errorDialog = null;
    private SmsLimitDialog smsLimitDialog = null;


    @Override
    protected final void initData() {
        // The inherited appId and appKey are filled from SdkConfig before any request uses them.
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(this);
        handler = new VerifyOldPhoneHandler(this);

        msisdn = getIntent().getStringExtra("msisdn");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK together with request 100 is acted on; every other combination just
        // passes on to the superclass.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 100:
                        if (!isFinishing()) {
                            String phone = "";
                            // With no data, phone stays "", fails the check below, and no result
                            // is set.
                            if (data != null) {
                                phone = data.getStringExtra("newbindphone");
                            }
                            if (!TextUtils.isEmpty(phone) && StringUtils.isPhoneNumber(phone)) {
                                Intent intent = new Intent();
                                intent.putExtra("newbindphone", phone);
                                setResult(RESULT_OK, intent);
                            }
                            // The activity finishes even when the phone is invalid, so the caller
                            // then gets the activity's default result instead of a new number.
                            finish();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by resource name at runtime and compared with the clicked view's
        // id.
        if (v.getId() == SsoUtils.getIdResId(context, "sso_change_phone_getSmsBt")) { // 获取短信
            if (StringUtils.isEmpty(msisdn)) {
                showTip("原手机号码格式不正确");
            } else if (!StringUtils.isPhoneNumber(msisdn)) {
                showTip("原手机号码格式不正确");
            } else if (authApi == null) {
                SdkLog.errorTagged("VerifyOldPhoneActivity", "mAuthnHelp is null");
            } else {
                // The button is disabled before the asynchronous request, so repeated taps can't
                // send a second one; it is not re-enabled in this method.
                getSmsButton.setEnabled(false);
                // The "7" argument is passed to getSmsCode unchanged.
                authApi.getSmsCode(appId, appKey, msisdn, "7", new SmsCodeTokenListener(this));
            }
        } else if (v.getId() == SsoUtils.getIdResId(context, "sso_change_phone_Bt")) {// 验证
            // Recorded before validation, so local failures are also reported with a duration
            // measured from the click.
            startTime = System.currentTimeMillis();
            smsCode = phoneInput.getText().toString();
            if (StringUtils.isEmpty(msisdn)) {
                showTip("原手机号码格式不正确");
            } else if (!StringUtils.isPhoneNumber(msisdn)) {
                showTip("原手机号码格式不正确");
            } else if (TextUtils.isEmpty(smsCode)) {
                showTip("请输入正确的短信验证码");
                EventReporter.reportAuthEvent(context, msisdn, startTime, System.currentTimeMillis(),
                        GetResultStatus.FAIL, ActionResultCode.FAIL, "请输入正确的短信验证码");
            } else if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
                showTip("请输入正确的短信验证码");
                phoneInput.requestFocus();
                EventReporter.reportAuthEvent(context, msisdn, startTime, System.currentTimeMillis(),
                        GetResultStatus.FAIL, ActionResultCode.FAIL, "请输入正确的短信验证码");
            } else if (authApi != null) {
                // The loading indicator is shown before the asynchronous verify call starts.
                showLoadingDefault();
                authApi.verifyOldPhone(appId, appKey, msisdn, smsCode, new VerifyOldPhoneTokenListener(this));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(context, "sso_activity_verify_old_phone"));
        // initData is called here, before the masking below, because msisdn is read there.
        initData();
        titleBar = (TitleBar) this.findViewById(SsoUtils.getIdResId(this, "sso_Verify_bind_phone_title_bar"));
        phoneNumberText = (TextView) this.findViewById(SsoUtils.getIdResId(this, "sso_change_phoneNum_Tv"));
        phoneInput = (ClearEditText) this.findViewById(SsoUtils.getIdResId(this, "sso_change_phone_usernameEt"));
        verifyButton = (CircleButton) this.findViewById(SsoUtils.getIdResId(this, "sso_change_phone_Bt"));
        getSmsButton = (CircleButton) this.findViewById(SsoUtils.getIdResId(this, "sso_change_phone_getSmsBt"));

        if (!TextUtils.isEmpty(msisdn)) {
            // 隐藏号码中间四位
            StringBuilder phoneNumberSB = new StringBuilder(msisdn);
            // Masks characters 3 to 6; for example, 13800001234 becomes 138****1234. If the number
            // is shorter than 7 characters, the end of the range is clamped to its length.
            phoneNumberSB.replace(3, 7, "****");
            phoneNumberText.setText(phoneNumberSB.toString());
        }
        titleBar.setOnBackClickListener(new VerifyOldPhoneCloseListener(this));
        phoneInput.addTextChangedListener(new VerifyOldPhoneTextWatcher(this));
        phoneInput.setOnTouchListener(new NoOpTouchListener());
        getSmsButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and clearing the handler's queue stops late ticks or messages from
        // touching views after destroy.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The error dialog is dismissed if it is still showing, so its window does not outlive the
        // activity.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Known codes map to fixed texts; both 103108 and 103109 give the SMS-code text. Any other
     * code falls back to the response's "resultString" field: optString yields "" when that field
     * is missing, and null when obj is null.
     */
    private static String getErrorMessage(int resultCode, JSONObject obj) {
        String resultMsg = null;
        switch (resultCode) {
            case 103103:
                resultMsg = "   " + "手机号码未注册";
                break;
            case 103106:
                resultMsg = "请输入正确的手机号码";
                break;
            case 103108:
            case 103109:
                resultMsg = "请输入正确的短信验证码";
                break;
            default:
                if (obj != null) {
                    resultMsg = obj.optString("resultString");
                }
                break;
        }
        return resultMsg;
    }

    public static String getResultMessage(int resultCode, JSONObject obj) {
        return getErrorMessage(resultCode, obj);
    }

    /**
     * Tips are shown on act, while dialogs are created on dialogOwner and stored in its fields.
     * The 103510 limit dialog carries the tip; 103511 uses SmsLimitDialog's tip-less constructor.
     * Every other code gets a MessageDialog with the tip.
     */
    public static void showErrorDialog(VerifyOldPhoneActivity act, VerifyOldPhoneActivity dialogOwner, int resultCode,
            String tip) {
        switch (resultCode) {
            case 103103:
                act.showTip(tip);
                break;
            case 103106:
                act.showTip(tip);
                break;
            case 103108:
            case 103109:
                act.showTip(tip);
                break;
            case 103510:
                dialogOwner.smsLimitDialog = new SmsLimitDialog(dialogOwner, tip);
                dialogOwner.smsLimitDialog.show();
                break;
            case 103511:
                dialogOwner.smsLimitDialog = new SmsLimitDialog(dialogOwner);
                dialogOwner.smsLimitDialog.show();
                break;
            default:
                dialogOwner.errorDialog = new MessageDialog(act.context, tip);
                dialogOwner.errorDialog.show();
                break;
        }
    }

    public static void handleVerifyResponse(VerifyOldPhoneActivity act, JSONObject result) {
        Message msg;
        // A null response is sent as what 21 with no message text, and is logged as a wrong-code
        // failure.
        if (result == null) {
            msg = Message.obtain();
            msg.what = 21;
            if (act.handler != null) {
                act.handler.sendMessage(msg);
            }
            EventReporter.reportAuthEvent(act.context, act.msisdn, act.startTime, System.currentTimeMillis(),
                    GetResultStatus.FAIL, ActionResultCode.FAIL, "请输入正确的短信验证码");
            return;
        }
        // When "resultCode" is missing, the value is -1, which lands in the default branch: what
        // 22 with arg1 -1.
        int resultCode = result.optInt("resultCode", -1);
        switch (resultCode) {
            // These four codes share what 21 with a text message. The reported detail is
            // String.valueOf(msg.obj), so a null message is reported as "null".
            case 102220:
            case 102221:
            case 102222:
            case 102102:
                msg = Message.obtain();
                msg.what = 21;
                msg.obj = getResultMessage(resultCode, result);
                if (act.handler != null) {
                    act.handler.sendMessage(msg);
                }
                EventReporter.reportAuthEvent(act.context, act.msisdn, act.startTime, System.currentTimeMillis(),
                        GetResultStatus.FAIL, ActionResultCode.FAIL, String.valueOf(msg.obj));
                break;
            // The only success path: what 20, and an event with status SUCCESS and detail "OK".
            case 102000:
                msg = Message.obtain();
                msg.what = 20;
                if (act.handler != null) {
                    act.handler.sendMessage(msg);
                }
                EventReporter.reportAuthEvent(act.context, act.msisdn, act.startTime, System.currentTimeMillis(),
                        GetResultStatus.SUCCESS, ActionResultCode.SUCCESS, "OK");
                break;
            default:
                msg = Message.obtain();
                // Other codes carry the raw code in arg1 and the message in obj.
                msg.what = 22;
                msg.arg1 = resultCode;
                msg.obj = getResultMessage(resultCode, result);
                if (act.handler != null) {
                    act.handler.sendMessage(msg);
                }
                EventReporter.reportAuthEvent(act.context, act.msisdn, act.startTime, System.currentTimeMillis(),
                        GetResultStatus.FAIL, ActionResultCode.FAIL, String.valueOf(msg.obj));
                break;
        }
    }

    /**
     * Like setTimer and setPending, this returns the value it stored, so callers can assign and
     * use it in one expression.
     */
    public static int setCountdown(VerifyOldPhoneActivity act, int countdown) {
        act.countdown = countdown;
        return countdown;
    }

    public static Timer setTimer(VerifyOldPhoneActivity act, Timer timer) {
        act.timer = timer;
        return timer;
    }

    public static boolean isPending(VerifyOldPhoneActivity act) {
        return act.pending;
    }

    public static boolean setPending(VerifyOldPhoneActivity act, boolean pending) {
        act.pending = pending;
        return pending;
    }

    public static CircleButton getVerifyButton(VerifyOldPhoneActivity act) {
        return act.verifyButton;
    }

    public static int getCountdown(VerifyOldPhoneActivity act) {
        return act.countdown;
    }

    public static CircleButton getSendSmsButton(VerifyOldPhoneActivity act) {
        return act.getSmsButton;
    }

    // 返回递减前的值
    public static int decrementCountdown(VerifyOldPhoneActivity act) {
        return act.countdown--;
    }

    public static Timer getTimer(VerifyOldPhoneActivity act) {
        return act.timer;
    }

    /**
     * initialCountdown is never changed in this class, so callers can pass it to setCountdown to
     * restart the countdown.
     */
    public static int getInitialCountdown(VerifyOldPhoneActivity act) {
        return act.initialCountdown;
    }

    public static String getMsisdn(VerifyOldPhoneActivity act) {
        return act.msisdn;
    }

    public static VerifyOldPhoneHandler getHandler(VerifyOldPhoneActivity act) {
        return act.handler;
    }
}
