/*
 * Watches the verification code field on the first forgot-password step. It shows the clear icon
 * while the field has text. At exactly six characters, it builds and signs the XML verify request,
 * stores it, and enables confirm; any other length disables confirm.
 */
package app.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.cmcc.migupaysdk.activity.ForgetPasswordStepOneActivity;

import java.util.Map;

public final class VerifyCodeWatcher implements TextWatcher {
    
    private ForgetPasswordStepOneActivity activity;
    
    public VerifyCodeWatcher(final ForgetPasswordStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (s.length() > 0) {
            ForgetPasswordStepOneActivity.getClearView(activity).setVisibility(View.VISIBLE);
        } else if (s.length() == 0) {
            ForgetPasswordStepOneActivity.getClearView(activity).setVisibility(View.GONE);
        }

        if (s.length() == 6) {
            // A fresh 20-digit nonce is made for each complete code and stored on the activity
            // before it goes into the request.
            ForgetPasswordStepOneActivity.setNonce(activity,SsoUtils.randomDigits(20));
            VerifyRequest verifyRequest = new VerifyRequest();
            verifyRequest.setDigestAlg("MD5");
            verifyRequest.setNonce(ForgetPasswordStepOneActivity.getNonce(activity));
            verifyRequest.setPhoneNo(ForgetPasswordStepOneActivity.getPhoneNo(activity));
            verifyRequest.setVerifyCode(String.valueOf(s));
            // The field map is taken before setSign runs, so the sign field is still null when the
            // map is built and its value is computed from the other fields.
            Map<String, String> map = SsoUtils.beanToMap(verifyRequest);
            String sign = SsoUtils.signParams(map, KeyProvider.getKeyPart2());
            verifyRequest.setSign(sign);
            String xmlRequest = SsoUtils.toXmlRequest(verifyRequest);
            // The request is stored on the activity as a form-style body with the xml= prefix.
            ForgetPasswordStepOneActivity.setRequestParams(activity,"xml=" + xmlRequest);
            ForgetPasswordStepOneActivity.getConfirmButton(activity).setEnabled(true);
        } else {
            ForgetPasswordStepOneActivity.getConfirmButton(activity).setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {

    }
}
