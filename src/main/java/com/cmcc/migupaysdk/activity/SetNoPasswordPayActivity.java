/*
 * Shows the no-password payment settings screen and, as soon as it is created, sends a signed XML
 * query for the user's current free-payment limit. The reply goes to a NoPasswordPayHandler, and
 * helper classes (the handler, FreeLimitCallback, SwitchTouchListener, LimitLayoutClickListener)
 * get this activity's private state through the static accessors, which take the instance as their
 * first argument. A new limit arrives later through onNewIntent, which stores it and updates the
 * amount label. startRequest sends the chosen on/off setting back to the server.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.dialog.SlideSwitch;

import app.auth.FreeLimitCallback;
import app.auth.FreeLimitQueryRequest;
import app.auth.FreeLimitRequest;
import app.auth.HttpUtil;
import app.auth.KeyProvider;
import app.auth.LimitLayoutClickListener;
import app.auth.NetworkException;
import app.auth.NoPasswordPayHandler;
import app.auth.PasswordConfirmDialog;
import app.auth.PayProgressDialog;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.SwitchTouchListener;

public class SetNoPasswordPayActivity extends BaseActivity implements
                                                          View.OnClickListener {
    /**
     * Set to this at the start of onCreate; every resource lookup and request uses it, so it must
     * be assigned before anything else in onCreate.
     */
    private Context context;
    private TextView titleView;
    private ImageView titleBackIcon;
    private RelativeLayout limitLayout;
    private TextView amountView;
    public SlideSwitch switchButton;
    private View dividerView;
    private TextView hintView;
    private Button confirmButton;
    private LinearLayout successLayout;
    private Handler handler;
    private String passId;
    /**
     * Set to a fresh 20-digit random value each time onCreate builds the query, and exposed
     * through getNonce to code outside this class.
     */
    private String nonce;
    /**
     * Starts at 500 and changes only through setLimitAmount or an incoming "limitamount" extra.
     */
    private int limitAmount = 500;
    /**
     * Boxed Boolean flags shared with the helper classes through the static getters and setters;
     * both start as false.
     */
    private Boolean loading = false;
    private PasswordConfirmDialog dialog;
    private Boolean completed = false;
    private PayProgressDialog progress ;

    /**
     * Static accessors like this take the activity as an argument, so the handler and listener
     * classes can reach private fields without instance getters.
     */
    public static Context getPageContext(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.context;
    }

    public static String getNonce(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.nonce;
    }

    /**
     * Stores the flag and returns the same value, so callers can assign and test in one
     * expression; the other setters follow the same pattern.
     */
    public static Boolean setLoading(final SetNoPasswordPayActivity setNoPasswordPayActivity,
                                     final Boolean loading) {
        setNoPasswordPayActivity.loading = loading;
        return loading;
    }

    public static Boolean getLoading(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.loading;
    }

    public static Boolean getCompleted(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.completed;
    }

    public static Boolean setCompleted(final SetNoPasswordPayActivity setNoPasswordPayActivity,
                                       final Boolean completed) {
        setNoPasswordPayActivity.completed = completed;
        return completed;
    }

    public static String getPassId(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.passId;
    }

    public static int setLimitAmount(final SetNoPasswordPayActivity setNoPasswordPayActivity,
                                     final int limitAmount) {
        setNoPasswordPayActivity.limitAmount = limitAmount;
        return limitAmount;
    }

    public static int getLimitAmount(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.limitAmount;
    }

    public static PasswordConfirmDialog setDialog(final SetNoPasswordPayActivity setNoPasswordPayActivity,
                                                  final PasswordConfirmDialog dialog) {
        setNoPasswordPayActivity.dialog = dialog;
        return dialog;
    }

    public static PasswordConfirmDialog getDialog(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.dialog;
    }

    public static PayProgressDialog getProgress(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.progress;
    }

    /**
     * Sends the user's (passId) new setting, type 1 (on, with the limit) or 2 (off); the reply
     * goes to a new FreeLimitCallback bound to this activity.
     */
    public static void startRequest(final SetNoPasswordPayActivity setNoPasswordPayActivity,
                                    final String userId,
                                    final int limitAmount,
                                    final String type) {
        new FreeLimitRequest(
                setNoPasswordPayActivity.context,
                userId,
                limitAmount,
                type,
                new FreeLimitCallback(setNoPasswordPayActivity)
        ).send();
    }

    public static RelativeLayout getLimitLayout(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.limitLayout;
    }

    public static View getDividerView(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.dividerView;
    }

    public static TextView getHintView(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.hintView;
    }

    public static TextView getAmountView(final SetNoPasswordPayActivity setNoPasswordPayActivity) {
        return setNoPasswordPayActivity.amountView;
    }

    @Override
    public void onClick(final View view) {
        // View ids are resolved by name at run time, so the check compares against the looked-up
        // id; clicks on any other view do nothing.
        if (view.getId() == SsoUtils.getIdResId(context, "iv_title_back")) {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        // Layout, view ids and strings are all looked up by resource name through SsoUtils rather
        // than through generated R constants.
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_set_password_success"));
        successLayout = ((LinearLayout) findViewById(SsoUtils.getIdResId(context,"ll_set_password_success")));
        confirmButton = ((Button) findViewById(SsoUtils.getIdResId(context,"btn_confirm")));
        titleView = ((TextView) findViewById(SsoUtils.getIdResId(context,"tv_title_name")));
        titleBackIcon = ((ImageView) findViewById(SsoUtils.getIdResId(context,"iv_title_back")));
        limitLayout = ((RelativeLayout) findViewById(SsoUtils.getIdResId(context,"rl_no_password_pay_limit")));
        amountView = ((TextView) findViewById(SsoUtils.getIdResId(context,"tv_no_password_pay_amount")));
        switchButton = ((SlideSwitch) findViewById(SsoUtils.getIdResId(context,"switchbutton")));
        dividerView = findViewById(SsoUtils.getIdResId(context,"v_divider_line"));
        hintView = ((TextView) findViewById(SsoUtils.getIdResId(context,"tv_no_password_pay_hint")));
        // Built here but only handed out through getProgress; this class never shows it itself.
        progress = new PayProgressDialog(context);
        progress.setMessage(SsoUtils.getStringId(context, "app_progress_msg"));
        // If the "passId" extra is missing, passId is null and passId.getBytes() below throws; the
        // generic catch logs it and no query is sent.
        passId = getIntent().getStringExtra("passId");
        // Receives the result of the query sent below.
        handler = new NoPasswordPayHandler(context);
        // The success layout and confirm button are not shown on this screen.
        successLayout.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        try {
            // never taken; keeps the checked catch clause below valid
            if (false) {
                throw (NetworkException) null;
            }
            FreeLimitQueryRequest query = new FreeLimitQueryRequest();
            query.setDigestAlg("MD5");
            // A new nonce is stored in the field before the request goes out, so it is available
            // through getNonce when the reply comes back.
            nonce = SsoUtils.randomDigits(20);
            query.setNonce(nonce);
            // The user id goes out AES-encrypted with key part 1 and hex-encoded, never in plain
            // form.
            query.setIDValue(SsoUtils.aesEncryptToHex(passId.getBytes(), KeyProvider.getKeyPart1()));
            // The signature is computed over the bean's fields as they stand at this point, using
            // key part 2, so it must be the last field set; anything set afterwards would not be
            // covered.
            query.setSign(SsoUtils.signParams(SsoUtils.beanToMap(query), KeyProvider.getKeyPart2()));
            SdkLog.debugTagged("SetNoPasswordPay", "send to " + SsoUtils.getUrlHost(context) + "/query/queryFreeLimit.do");
            SdkLog.debugTagged("SetNoPasswordPay", SsoUtils.toXmlRequest(query));
            // Body is "xml=" followed by the request XML, posted to the host's
            // /query/queryFreeLimit.do path; the reply is delivered to the handler.
            HttpUtil.requestWithProgress(
                    context, 
                    1, 
                    "xml=" + SsoUtils.toXmlRequest(query), 
                    SsoUtils.getUrlHost(context) + "/query/queryFreeLimit.do", 
                    1, 
                    handler
            );
        } catch (NetworkException networkException) {
            // Failures are only logged; the screen stays open with no limit loaded.
            SdkLog.errorTaggedWithThrowable("SetNoPasswordPayActivity", networkException.getLocalizedMessage(), networkException);
        } catch (Exception e) {
            SdkLog.errorTaggedWithThrowable("SetNoPasswordPayActivity", e.getLocalizedMessage(), e);
        }
        titleView.setText(SsoUtils.getStringId(context, "setnopasswordpay_title"));
        titleBackIcon.setOnClickListener(this);
        // The switch keeps its layout space but is hidden; nothing in this
        // class shows it again.
        switchButton.setVisibility(View.INVISIBLE);
        // Both listeners receive the activity itself, so they work through the static accessors
        // above.
        switchButton.setOnTouchListener(new SwitchTouchListener(this));
        limitLayout.setOnClickListener(new LimitLayoutClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (handler != null) {
            // Passing null removes every pending callback and message, so a late query reply is
            // not handled after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The current value is kept when the intent has no "limitamount" extra.
        limitAmount = intent.getIntExtra("limitamount", limitAmount);
        SdkLog.debugTagged("SetNoPasswordPay", "limitamount = " + limitAmount);
        // Only -1 (unlimited), 500, 1000, 5000 and 10000 change the label; any other value, say
        // 2000, is still stored in limitAmount, but the old text stays on screen.
        switch (limitAmount) {
            default:
                break;
            case -1:
                amountView.setText(SsoUtils.getStringId(context, "no_password_pay_amount_unlimited"));
                break;
            case 500:
                amountView.setText(SsoUtils.getStringId(context, "no_password_pay_amount_500"));
                break;
            case 1000:
                amountView.setText(SsoUtils.getStringId(context, "no_password_pay_amount_1000"));
                break;
            case 5000:
                amountView.setText(SsoUtils.getStringId(context, "no_password_pay_amount_5000"));
                break;
            case 10000:
                amountView.setText(SsoUtils.getStringId(context, "no_password_pay_amount_10000"));
                break;
        }
    }
}
