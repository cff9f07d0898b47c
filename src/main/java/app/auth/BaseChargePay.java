/*
 * Shared flow for one recharge payment. sendConfirm builds a signed confirm request and posts it
 * in the background. The ChargeHandler built in the constructor receives the reply and, on
 * success, calls the subclass's startPay with the returned SDK address. handleResult checks a
 * later query reply against the stored nonce and its signature, and finishWithResult opens the
 * result screen. Fields are package-visible because ChargeHandler and QueryResultCallback read and
 * write them. nonce must be set by the query callback before handleResult runs.
 */
package app.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MiGuChargePayResultActivity;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseChargePay {

    protected String amount;

    protected String passId;

    /**
     * Receives replies with what 99 (confirm) and 98 (result query); it is built in the
     * constructor with this object as its owner.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler;

    Context context;

    String payChannel;

    String orderId;

    int entranceType;

    public PayProgressDialog progressDialog;

    private ConfirmRequest request;

    String sdkAddr;

    /**
     * Random digits that QueryResultCallback sets before each result query; handleResult compares
     * them with the reply's nonce so that only a reply to the latest query is accepted.
     */
    Object nonce;

    public BaseChargePay(Context context, String passId, String payChannel, String orderId, String amount,
                         int entranceType) {
        this.handler = new ChargeHandler(this);
        this.passId = passId;
        this.context = context;
        this.payChannel = payChannel;
        this.orderId = orderId;
        this.amount = amount;
        this.entranceType = entranceType;
        this.progressDialog = new PayProgressDialog(context);
    }

    public final void sendConfirm() {
        try {
            this.request = new ConfirmRequest();
            this.request.setNav("sdk");
            this.request.setAction(this.payChannel);
            this.request.setOrderId(this.orderId);
            this.request.setAmount(this.amount);
            // The pass id is AES-encrypted with the first key part and hex-encoded before signing,
            // so the sign covers the encrypted form.
            this.request.setPassid(SsoUtils.aesEncryptToHex(this.passId.getBytes(), KeyProvider.getKeyPart1()));
            this.request.setDigestAlg("MD5");
            // The sign is computed over the fields set so far and then added, so a field set after
            // this line would not be covered by it; the query string is built after setSign so
            // that it carries the sign.
            String sign = SsoUtils.signParams(SsoUtils.beanToMap(this.request), KeyProvider.getKeyPart2());
            this.request.setSign(sign);
            String queryString = SsoUtils.buildQueryString(SsoUtils.beanToMap(request));
            try {
                this.progressDialog.showProgress(SsoUtils.getStringId(this.context, "requesting"));
                // The reply reaches handler as what 99; the progress dialog stays up until
                // ChargeHandler dismisses it.
                HttpUtil.requestInBackground(queryString, SsoUtils.getUrlHost(this.context) + "/recharge/confirm.html",
                        99, this.handler);
            } catch (Exception e) {
                this.progressDialog.dismissProgress();
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            }
        } catch (Exception e) {
            // A failure while encrypting, signing or building the request shows an error toast,
            // and no request is sent.
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            Toast.makeText(this.context, SsoUtils.getStringId(this.context, "inside_error"), Toast.LENGTH_SHORT).show();
        }
    }

    protected final void handleResult(String result) {
        Map<String, String> paramsMap;
        String code;
        try {
            SdkLog.debug(result);
            paramsMap = SsoUtils.parseXmlToMap(result);
            code = paramsMap.get("code");
            // The reply's message goes into the shared SsoUtils.appSecret field and is compared
            // below with the "un_pay" text.
            SsoUtils.appSecret = paramsMap.get("message");
            // Checks run in this order: nonce, then signature, then code, and any mismatch opens a
            // failed result screen. Code 200 is success. Code 500 with the "un_pay" message only
            // shows a cancel toast and opens no screen.
            if (this.nonce.equals(paramsMap.get("nonce"))) {
                if (SsoUtils.verifySign(paramsMap, KeyProvider.getKeyPart2())) {
                    if ("200".equals(code)) {
                        finishWithResult(true);
                    } else if ("500".equals(code)) {
                        if (this.context.getString(SsoUtils.getStringId(this.context, "un_pay")).equals(SsoUtils.appSecret)) {
                            Toast.makeText(this.context, SsoUtils.getStringId(this.context, "charge_cancel"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            finishWithResult(false);
                        }
                    } else {
                        finishWithResult(false);
                    }
                } else {
                    finishWithResult(false);
                }
            } else {
                finishWithResult(false);
            }
        } catch (XmlPullParserException e) {
            // A parse failure is only logged; no result screen opens.
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } catch (IOException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }

    public abstract void startPay(String url, Handler handler);

    /**
     * Opens the result activity with the outcome, pass id, amount and entrance type as extras.
     */
    protected final void finishWithResult(boolean success) {
        Intent intent = new Intent(this.context, MiGuChargePayResultActivity.class);
        intent.putExtra("isSucess", success);
        intent.putExtra("passId", this.passId);
        intent.putExtra("chargeAmount", this.amount);
        intent.putExtra("entrance_type", this.entranceType);
        this.context.startActivity(intent);
    }
}
