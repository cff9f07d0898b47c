/*
 * Runs when the pay button on the pay type screen is pressed and dispatches on the selected pay
 * type string. It first writes the amount to pay into the shared request parameters. It then does
 * one of three things: sends a confirm through the matching third-party confirm class, makes a
 * signed password payment for the stored-value type (or asks the user to set a password first), or
 * starts the phone bill flow chosen by the sunEnum extra. When no type is selected, it only shows
 * a toast.
 */
package app.auth;

import android.view.View;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.payutil.SunEnum;

/**
 * 支付类型选择监听
 */
public final class PayTypeClickListener implements View.OnClickListener {

    /**
     * 支付类型界面
     */
    final PayTypeActivity activity;

    public PayTypeClickListener(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SdkLog.debugTagged(PayTypeActivity.getTag(), PayTypeActivity.getSelectedPayType(this.activity));
        // The real price is set before any branch, so each confirm request built below gets the
        // current amount as text; for example, 100 becomes "100".
        PayTypeActivity.getPayRequestParams(this.activity)
                .setRealPrice(String.valueOf(PayTypeActivity.getToUseCount(this.activity)));
        // The selected type must not be null, because isEmpty is called on it; an empty string
        // means no type was chosen.
        if (!PayTypeActivity.getSelectedPayType(this.activity).isEmpty()) {
            if ("alipay".equals(PayTypeActivity.getSelectedPayType(this.activity))) {
                // Each third-party type builds a confirm object from the same request parameters
                // and ask response, sends it at once and does not keep it.
                new AlipayConfirm(this.activity, PayTypeActivity.getPayRequestParams(this.activity),
                        PayTypeActivity.getPayAskResponse(this.activity)).sendConfirm();
            } else if ("cmpay".equals(PayTypeActivity.getSelectedPayType(this.activity))) {
                new CmccPayConfirm(this.activity, PayTypeActivity.getPayRequestParams(this.activity),
                        PayTypeActivity.getPayAskResponse(this.activity)).sendConfirm();
            } else if ("wechatpay".equals(PayTypeActivity.getSelectedPayType(this.activity))) {
                new WechatPayConfirm(this.activity, PayTypeActivity.getPayRequestParams(this.activity),
                        PayTypeActivity.getPayAskResponse(this.activity)).sendConfirm();
            } else if ("migumoney".equals(PayTypeActivity.getSelectedPayType(this.activity))) {
                // The stored-value path needs a payment password; without one, the user is offered
                // to set a password instead of paying.
                if (PayTypeActivity.isPasswordExists(this.activity)) {
                    // The typed password is MD5-hashed to hex before it goes into the confirm
                    // object, whose order id, passid, password, context and response handler are
                    // read below.
                    MiguMoneyPayConfirm payMigu = new MiguMoneyPayConfirm(PayTypeActivity.getContext(this.activity),
                            PayTypeActivity.getPayRequestParams(this.activity),
                            PayTypeActivity.getPayAskResponse(this.activity), SsoUtils
                            .md5Hex(PayTypeActivity.getPasswordInput(this.activity).getPassWord()));
                    try {
                        // The request carries the digest algorithm name, the order id, the hashed
                        // password, a fixed nav value and the passid from the ask response.
                        ConfirmRequest params = new ConfirmRequest();
                        params.setDigestAlg("MD5");
                        params.setOrderId(payMigu.payAskResponse.getOrderId());
                        params.setPasswd(payMigu.password);
                        params.setNav("sdk");
                        params.setPassid(payMigu.payAskResponse.getPassid());
                        // 对参数签名后提交咪咕币支付确认
                        String sign = SsoUtils.signParams(SsoUtils.beanToMap(params), KeyProvider.getKeyPart2());
                        String query = SsoUtils.buildQueryString(SsoUtils.beanToMap(params));
                        // Posts the signed query to the migu confirm path on the host from
                        // getUrlHost, with a progress display; the reply goes to the confirm
                        // object's handler.
                        HttpUtil.requestWithProgress(payMigu.context, 1, query + "&sign=" + sign,
                                SsoUtils.getUrlHost(payMigu.context) + "/pay/confirm/migu.html", 0, payMigu.responseHandler);
                    } catch (NetworkException e) {
                        SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                    } catch (Exception e) {
                        SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                    }
                } else {
                    // The dialog is stored on the screen and looked up again for each call below;
                    // its texts are set after show is called.
                    PayTypeActivity.setPayDialog(this.activity,
                            new PayConfirmDialog(PayTypeActivity.getContext(this.activity), new SetPasswordDialogListener(this)));
                    PayTypeActivity.getPayDialog(this.activity).show();
                    PayTypeActivity.getPayDialog(this.activity)
                            .setConfirmText(SsoUtils.getStringId(PayTypeActivity.getContext(this.activity),
                                    "payactivity_buttontext_setpassword"));
                    PayTypeActivity.getPayDialog(this.activity)
                            .setCancelText(SsoUtils.getStringId(PayTypeActivity.getContext(this.activity),
                                    "migusdk_confrim_exit_cancle"));
                    PayTypeActivity.getPayDialog(this.activity)
                            .setTitleUp(SsoUtils.getStringId(PayTypeActivity.getContext(this.activity),
                                    "migusdk_password_unset_title_up"));
                    PayTypeActivity.getPayDialog(this.activity)
                            .setTitleDown(SsoUtils.getStringId(PayTypeActivity.getContext(this.activity),
                                    "migusdk_password_unset_title_down"));
                }
            } else if ("phone".equals(PayTypeActivity.getSelectedPayType(this.activity))) {
                // The pay button is disabled and a progress dialog is shown before the phone bill
                // flow, and nothing in this listener enables the button again.
                PayTypeActivity.getGoToPayButton(this.activity).setEnabled(false);
                PayTypeActivity.showProgressDialog(this.activity);
                // getExtras must not be null. A missing sunEnum extra gives null, and in that case
                // no flow starts.
                PayTypeActivity.setSunEnum(this.activity,
                        (SunEnum) this.activity.getIntent().getExtras().get("sunEnum"));
                if (PayTypeActivity.getSunEnum(this.activity) != null) {
                    // ONE, TWO and ELEVEN start the pay flow, THREE to TEN report an unsupported
                    // version, and any other value does nothing.
                    switch (PayTypeActivity.getSunEnum(this.activity)) {
                        case ONE:
                            PayTypeActivity.startPayFlow(this.activity);
                            break;
                        case ELEVEN:
                            PayTypeActivity.startPayFlow(this.activity);
                            break;
                        case TWO:
                            PayTypeActivity.startPayFlow(this.activity);
                            break;
                        case THREE:
                            PayTypeActivity.reportUnsupportedVersion(this.activity);
                            break;
                        case FOUR:
                            PayTypeActivity.reportUnsupportedVersion(this.activity);
                            break;
                        case FIVE:
                            PayTypeActivity.reportUnsupportedVersion(this.activity);
                            break;
                        case SIX:
                            PayTypeActivity.reportUnsupportedVersion(this.activity);
                            break;
                        case SEVEN:
                            PayTypeActivity.reportUnsupportedVersion(this.activity);
                            break;
                        case EIGHT:
                            PayTypeActivity.reportUnsupportedVersion(this.activity);
                            break;
                        case NINE:
                            PayTypeActivity.reportUnsupportedVersion(this.activity);
                            break;
                        case TEN:
                            PayTypeActivity.reportUnsupportedVersion(this.activity);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            Toast.makeText(this.activity, this.activity.getString(SsoUtils
                    .getStringId(PayTypeActivity.getContext(this.activity), "app_choose_payment_method")),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
