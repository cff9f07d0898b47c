/*
 * Runs a dialog-style payment confirmation that charges through MiguSdk. It shows the phone number
 * and price from intent extras and, depending on the policy string, asks for no code, a picture
 * code, an SMS code or both. Picture and SMS code requests each set the sdkSeq and feeRequestSeq
 * fields. payWithCallback later sends those values together with the tokens and codes that
 * callbacks store through the static setters. Click listeners and callbacks receive the activity
 * and work through static methods that read and write its private state, while updateCountdown and
 * a handler tied to this activity drive the countdown on the send-code button.
 */
package com.cmcc.migupaysdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.bean.PhonePayBean;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.VerifyInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.auth.CountdownHandler;
import app.auth.GraphCodeCallback;
import app.auth.GraphCodeClickListener;
import app.auth.PayAskResponse;
import cn.zendarel.miguhui.pay.PayRequestParams;
import app.auth.PhonePayCancelClickListener;
import app.auth.PhonePayConfirmClickListener;
import app.auth.PhonePayResultCallback;
import app.auth.PhoneSendCodeClickListener;
import app.auth.SdkLog;
import app.auth.SsoUtils;

public class PhonePayActivity extends BaseActivity {

    private Context context;
    private PhonePayBean phonePayBean;
    private PayRequestParams payRequestParams;
    private PayAskResponse payAskResponseParams;
    private TextView tipView;
    private TextView phoneView;
    private TextView castMoneyView;
    private RelativeLayout verificationCodeLayout;
    private ClearEditText verificationCodeEdit;
    private TextView sendCodeButton;
    private RelativeLayout graphCodeLayout;
    private ClearEditText graphCodeEdit;
    private ImageView graphCodeImage;
    private ImageView graphCodeRefreshImage;
    private RelativeLayout redBillLayout;
    private TextView goToPayButton;
    private TextView cancelButton;
    /**
     * Becomes null after onCreate when the extra is missing; every check uses TextUtils.isEmpty or
     * "x".equals(policy), and both accept null.
     */
    private String policy = "";// 支付验证策略
    private String smsToken = "";
    private String picToken = "";
    private String phoneNo = "";
    private String smsCode = "";
    private String picCode = "";
    /**
     * This sequence pair is sent with both code requests and with the payment. Each request
     * overwrites it, so the last request made decides what payWithCallback sends; it stays null
     * until some request has run.
     */
    private String sdkSeq;
    private String feeRequestSeq;
    /**
     * Generated in onCreate only for policy 10, so that policy's picture and SMS code requests
     * share one pair.
     */
    private String sdkSeqDefault;
    private String feeSeqDefault;
    private Boolean smsFlag = false;
    /**
     * Seconds still to show on the send-code button; 0 means the button is in its ready state.
     */
    private int countdownSeconds = 0;
    private CheckBox redBillCheckBox;
    private CommonInfo commonInfo = null;
    /**
     * Starts false and is overwritten from the checkbox on each payment attempt.
     */
    private boolean redFlagChecked = false;// 是否使用红账单
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_phone_pay"));
        // Touching outside the dialog-style window does not close it.
        setFinishOnTouchOutside(false);
        tipView = (TextView) findViewById(SsoUtils.getIdResId(context, "phone_pay_tv_tip"));
        phoneView = (TextView) findViewById(SsoUtils.getIdResId(context, "phone_pay_iv_phone"));
        castMoneyView = (TextView) findViewById(SsoUtils.getIdResId(context, "phone_pay_tv_cast_money"));
        verificationCodeLayout = (RelativeLayout) findViewById(SsoUtils.getIdResId(context,
                "phone_pay_lyt_verification_code"));
        verificationCodeEdit = (ClearEditText) findViewById(SsoUtils.getIdResId(context,
                "phone_pay_edt_verification_code"));
        sendCodeButton = (TextView) findViewById(SsoUtils.getIdResId(context, "phone_pay_tv_verification_code"));
        graphCodeLayout = (RelativeLayout) findViewById(SsoUtils.getIdResId(context, "phone_pay_lyt_graph_code"));
        graphCodeEdit = (ClearEditText) findViewById(SsoUtils.getIdResId(context, "phone_pay_edt_graph_code"));
        graphCodeImage = (ImageView) findViewById(SsoUtils.getIdResId(context, "phone_pay_iv_graph_code"));
        graphCodeRefreshImage = (ImageView) findViewById(SsoUtils.getIdResId(context,
                "phone_pay_iv_graph_code_refresh"));
        goToPayButton = (TextView) findViewById(SsoUtils.getIdResId(context, "phone_pay_tv_go_to_Pay"));
        cancelButton = (TextView) findViewById(SsoUtils.getIdResId(context, "phone_pay_cancel"));
        // 以下为红账单相关
        redBillCheckBox = (CheckBox) findViewById(SsoUtils.getIdResId(context, "red_bill_btn"));
        redBillLayout = (RelativeLayout) findViewById(SsoUtils.getIdResId(context, "red_bill_lyt"));

        // The launching intent must carry these three objects as extras; a missing one leads to a
        // NullPointerException on its first use below.
        phonePayBean = (PhonePayBean) getIntent().getExtras().get("phonePayBean");
        payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
        payAskResponseParams = (PayAskResponse) getIntent().getExtras().get("payAskResponseParams");
        // 获得支付验证策略
        policy = getIntent().getStringExtra("policy");
        boolean isRedFlagOpen = getIntent().getBooleanExtra("isRedFlagOpen", false);
        phoneView.setText(payAskResponseParams.getPhoneNo());
        // The real price is parsed as a number and divided by 100. For example, "1990" becomes
        // 19.9 and shows as "¥ 19.9", and "100" shows as "¥ 1.0".
        castMoneyView.setText("¥ "
                + (Double.valueOf(payRequestParams.getRealPrice()).doubleValue() / 100));
        commonInfo = phonePayBean.getCommonInfo();
        // With an empty policy none of the visibility changes below run, so the layout's own
        // defaults stay in place.
        if (!TextUtils.isEmpty(policy)) {
            tipView.setVisibility(View.VISIBLE);
            // 当红账单关闭或者没有开通红账单的时候，红账单部分隐藏
            redBillLayout.setVisibility(View.GONE);
            // The red-bill option appears only when a red-bill user id exists, the extra switches
            // the feature on, and the policy is not 1; in every other case its layout stays
            // hidden.
            if (!TextUtils.isEmpty(commonInfo.getRedUsrId()) && isRedFlagOpen) {
                if (!"1".equals(policy)) {
                    redBillLayout.setVisibility(View.VISIBLE);
                }
            } else {
                redFlagChecked = false;
            }

            // Policy 1 needs no verification, so payWithCallback sends a null VerifyInfo for it.
            // Policy 2 asks only for the picture code, 8 only for the SMS code, and 10 for both.
            // Any other non-empty value leaves the tip shown and both layouts as the XML sets
            // them.
            if ("1".equals(policy)) {
                tipView.setVisibility(View.GONE);
                verificationCodeLayout.setVisibility(View.GONE);
                graphCodeLayout.setVisibility(View.GONE);
            } else if ("2".equals(policy)) {
                verificationCodeLayout.setVisibility(View.GONE);
                graphCodeLayout.setVisibility(View.VISIBLE);
                requestPicCode();
            } else if ("8".equals(policy)) {
                verificationCodeLayout.setVisibility(View.VISIBLE);
                graphCodeLayout.setVisibility(View.GONE);
            } else if ("10".equals(policy)) {
                verificationCodeLayout.setVisibility(View.VISIBLE);
                graphCodeLayout.setVisibility(View.VISIBLE);
                // Created before requestPicCode, so the first picture request already uses the
                // shared pair.
                sdkSeqDefault = SsoUtils.randomString(30);
                feeSeqDefault = SsoUtils.randomString(30);
                requestPicCode();
            }
        }
        sendCodeButton.setOnClickListener(new PhoneSendCodeClickListener(this));
        graphCodeRefreshImage.setOnClickListener(new GraphCodeClickListener(this));
        goToPayButton.setOnClickListener(new PhonePayConfirmClickListener(this));
        cancelButton.setOnClickListener(new PhonePayCancelClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ContentResolver reContentResolverol = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = reContentResolverol.query(Phone.CONTENT_URI, null,
                    Phone.CONTACT_ID + " = " + contactId, null, null);
            while (phone.moveToNext()) {
                phone.getString(phone.getColumnIndex(Phone.NUMBER));
            }
        }
    }

    /**
     * 加载网络请求图片的方法
     */
    public static Bitmap loadBitmapFromUrl(String url) {
        try {
            URL web_url = new URL(url);
            InputStream is = web_url.openConnection().getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            return bitmap;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // 不声明受检异常，直接原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Static entry point that lets outside listeners trigger a new picture code through the
     * private method.
     */
    public static void refreshPicCode(PhonePayActivity phonePayActivity) {
        phonePayActivity.requestPicCode();
    }

    /* 请求图形验证码 */
    private void requestPicCode() {
        GraphCodeCallback picCallback = new GraphCodeCallback(this);
        try { // 调用获取图形验证码方法，接收返回值，并调用对应返回值的回调方法，在回调方法中对异常和请求成功的情况进行处理
            String picturePixel = phonePayBean.getPicturePixel();
            // Policy 10 reuses the pair made in onCreate. Other policies draw a fresh 30-character
            // pair on every call, so each refresh replaces the pair the previous picture used.
            if ("10".equals(policy)) {
                sdkSeq = sdkSeqDefault;
                feeRequestSeq = feeSeqDefault;
            } else {
                sdkSeq = SsoUtils.randomString(30);
                feeRequestSeq = SsoUtils.randomString(30);
            }
            // The result arrives later in GraphCodeCallback; exceptions thrown while starting the
            // request are only logged.
            MiguSdk.queryPicCode(this, picturePixel, sdkSeq, feeRequestSeq, picCallback);
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }

    public static void showLoading(PhonePayActivity phonePayActivity) {
        // A new dialog is built on every call. It can be cancelled with the back key but not by
        // touching outside it.
        phonePayActivity.progressDialog = new ProgressDialog(phonePayActivity);
        phonePayActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        phonePayActivity.progressDialog.setMessage(phonePayActivity.getString(SsoUtils.getStringId(
                phonePayActivity.context, "common_progress_content")));
        phonePayActivity.progressDialog.setCancelable(true);
        phonePayActivity.progressDialog.setCanceledOnTouchOutside(false);
        phonePayActivity.progressDialog.setIndeterminate(false);
        phonePayActivity.progressDialog.show();

    }

    public static void hideLoading(PhonePayActivity phonePayActivity) {
        phonePayActivity.cancelLoading();
    }

    private void cancelLoading() {
        // Only a showing dialog is cancelled and its reference dropped, so a call with no dialog,
        // or a second call, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /* 发送短信验证码 */
    public static void sendSmsCode(PhonePayActivity phonePayActivity, Context context,
            CallBack.ISmsCallBack callback) {
        try {
            // Uses the same pair rule as requestPicCode, so under policy 10 the SMS and picture
            // requests carry identical sequences.
            if ("10".equals(phonePayActivity.policy)) {
                phonePayActivity.sdkSeq = phonePayActivity.sdkSeqDefault;
                phonePayActivity.feeRequestSeq = phonePayActivity.feeSeqDefault;
            } else {
                phonePayActivity.sdkSeq = SsoUtils.randomString(30);
                phonePayActivity.feeRequestSeq = SsoUtils.randomString(30);
            }
            // smsFlag starts false, and phoneNo stays empty until setPhoneNo stores a number; the
            // reply goes to the passed callback.
            MiguSdk.querySmsCode(context, phonePayActivity.smsFlag, phonePayActivity.phoneNo, phonePayActivity.sdkSeq,
                    phonePayActivity.feeRequestSeq, callback);
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }

    public static boolean isEnabled() {
        return true;
    }

    /* 短信验证码倒计时更新 */
    public static void updateCountdown(PhonePayActivity phonePayActivity, Handler handler) {
        // Each call with a nonzero count shows it, queues message 1 one second later, and counts
        // down. After resetCountdown sets 60, successive calls show 60s, 59s … 1s. The call that
        // finds 0 restores and enables the button and queues nothing, which ends the ticking.
        if (phonePayActivity.countdownSeconds == 0) {
            phonePayActivity.sendCodeButton.setTextColor(phonePayActivity.getResources().getColor(
                    SsoUtils.getColorId(phonePayActivity.context, "main_theme_color")));
            phonePayActivity.sendCodeButton.setText(SsoUtils.getStringId(phonePayActivity.context,
                    "pay_phone_eme_code_tontent"));
            phonePayActivity.sendCodeButton.setEnabled(true);
            phonePayActivity.sendCodeButton
                    .setBackgroundResource(SsoUtils.getDrawableId(phonePayActivity.context, "common_button_bg"));
        } else {
            phonePayActivity.sendCodeButton.setTextColor(phonePayActivity.getResources().getColor(
                    SsoUtils.getColorId(phonePayActivity.context, "grey_other")));
            phonePayActivity.sendCodeButton.setBackgroundResource(SsoUtils.getDrawableId(phonePayActivity.context,
                    "common_button_bg_press"));
            phonePayActivity.sendCodeButton.setText(phonePayActivity.countdownSeconds
                    + "s "
                    + phonePayActivity.getString(SsoUtils.getStringId(phonePayActivity.context, "pay_phone_eme_60")));
            // Removing any pending message 1 first keeps at most one tick queued, so repeated
            // calls cannot speed the countdown up.
            handler.removeMessages(1);
            handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
            phonePayActivity.countdownSeconds--;
        }
    }

    public static void payWithCallback(PhonePayActivity phonePayActivity, Context context,
            final CallBack.IPayCallback payCallback) {
        try { // 调用支付方法，接收返回值，并调用对应返回值的回调方法，在回调方法中对异常和请求成功的情况进行处理
            String cpparam = phonePayActivity.phonePayBean.getCpparam();
            String reservedParam = phonePayActivity.phonePayBean.getReservedParam();
            // 使用红账单部分
            phonePayActivity.redFlagChecked = phonePayActivity.redBillCheckBox.isChecked();
            VerifyInfo verifyInfo = null;
            // For policy 1 verifyInfo stays null. Otherwise the stored tokens and codes are sent,
            // each still an empty string if no callback has set it, and the sequence pair is null
            // if no code request has run.
            if (!"1".equals(phonePayActivity.policy)) {
                verifyInfo = new VerifyInfo();
                verifyInfo.setSdkSeq(phonePayActivity.sdkSeq);
                verifyInfo.setFeeRequestSeq(phonePayActivity.feeRequestSeq);
                verifyInfo.setPicToken(phonePayActivity.picToken);
                verifyInfo.setSmsToken(phonePayActivity.smsToken);
                verifyInfo.setSmsCode(phonePayActivity.smsCode);
                verifyInfo.setPicCode(phonePayActivity.picCode);
            }
            // The phone number comes from payAskResponseParams, not from the phoneNo field used
            // for the SMS request.
            MiguSdk.pay(context, phonePayActivity.redFlagChecked, phonePayActivity.payAskResponseParams.getPhoneNo(),
                    phonePayActivity.policy, verifyInfo, cpparam, reservedParam, payCallback);
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }

    }
    
    public static Context getContext(PhonePayActivity phonePayActivity) {
        return phonePayActivity.context;
    }

    public static TextView getSendCodeButton(PhonePayActivity phonePayActivity) {
        return phonePayActivity.sendCodeButton;
    }

    /**
     * Arms the countdown at 60 seconds and returns that value; the button changes only when
     * updateCountdown is called.
     */
    public static int resetCountdown(PhonePayActivity phonePayActivity) {
        phonePayActivity.countdownSeconds = 60;
        return phonePayActivity.countdownSeconds;
    }

    public static Handler getCountdownHandler(PhonePayActivity phonePayActivity) {
        return phonePayActivity.countdownHandler;
    }

    public static ClearEditText getGraphCodeEdit(PhonePayActivity phonePayActivity) {
        return phonePayActivity.graphCodeEdit;
    }

    public static String getPolicy(PhonePayActivity phonePayActivity) {
        return phonePayActivity.policy;
    }

    public static TextView getPhoneView(PhonePayActivity phonePayActivity) {
        return phonePayActivity.phoneView;
    }

    public static ClearEditText getVerificationCodeEdit(PhonePayActivity phonePayActivity) {
        return phonePayActivity.verificationCodeEdit;
    }

    public static ImageView getGraphCodeImage(PhonePayActivity phonePayActivity) {
        return phonePayActivity.graphCodeImage;
    }

    public static String getSmsCode(PhonePayActivity phonePayActivity) {
        return phonePayActivity.smsCode;
    }

    public static String getPicCode(PhonePayActivity phonePayActivity) {
        return phonePayActivity.picCode;
    }

    public static String getPhoneNo(PhonePayActivity phonePayActivity) {
        return phonePayActivity.phoneNo;
    }

    /**
     * Each setter stores the value and returns it, so a caller can assign and use it in one
     * expression.
     */
    public static String setPhoneNo(PhonePayActivity phonePayActivity, String phoneNo) {
        phonePayActivity.phoneNo = phoneNo;
        return phonePayActivity.phoneNo;
    }

    public static String setPicCode(PhonePayActivity phonePayActivity, String picCode) {
        phonePayActivity.picCode = picCode;
        return phonePayActivity.picCode;
    }

    public static String setSmsToken(PhonePayActivity phonePayActivity, String smsToken) {
        phonePayActivity.smsToken = smsToken;
        return phonePayActivity.smsToken;
    }

    public static String setPicToken(PhonePayActivity phonePayActivity, String picToken) {
        phonePayActivity.picToken = picToken;
        return phonePayActivity.picToken;
    }

    public static String setSmsCode(PhonePayActivity phonePayActivity, String smsCode) {
        phonePayActivity.smsCode = smsCode;
        return phonePayActivity.smsCode;
    }

    /**
     * Field initializers run during construction, before onCreate, so the handler and payCallback
     * already exist when listeners ask for them.
     */
    private Handler countdownHandler = new CountdownHandler(this);

    public CallBack.IPayCallback payCallback = new PhonePayResultCallback(this);

    @Override
    public void onBackPressed() {
        cancelLoading();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a dialog still on screen from outliving the destroyed activity.
        super.onDestroy();
        cancelLoading();
    }
}
