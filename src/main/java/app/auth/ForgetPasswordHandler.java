/*
 * Drives the first forget-password step on the handler's thread. Code 0 handles the reply to a
 * code request and code 1 handles the code-verification reply; both are XML strings. A reply is
 * accepted only when its code is "200", its nonce matches the one the activity sent, and its
 * signature verifies with a key from KeyProvider. On 0 this starts the resend countdown and
 * enables the next button; on 1 it opens PasswordManageStepOneActivity and finishes. Codes 9999
 * and 9998 show network and system error toasts.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.ForgetPasswordStepOneActivity;
import com.cmcc.migupaysdk.activity.PasswordManageStepOneActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class ForgetPasswordHandler extends Handler {

        /**
         * Weak, so queued replies do not keep a closed activity alive; a message arriving after
         * collection is ignored.
         */
        private WeakReference<Context> contextRef = null;

        public ForgetPasswordHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast and all the code below sit outside any catch for runtime exceptions, so the
            // context must be a ForgetPasswordStepOneActivity.
            final ForgetPasswordStepOneActivity activity = (ForgetPasswordStepOneActivity) contextRef
                    .get();
            if (activity == null) {
                return;
            }

            // The loading dialog is dismissed for every message, including unknown codes.
            ForgetPasswordStepOneActivity.getLoadingDialog(activity).dismiss();
            switch (msg.what) {
                case 0:
                    // String.valueOf gives the text "null" instead of throwing when the message
                    // has no object.
                    final String contentStr = String.valueOf(msg.obj);
                    try {
                        // The XML is parsed once for the code check and again to build resultMap;
                        // both parses must succeed for the reply to be used.
                        if ("200".equals(SsoUtils.parseXmlToMap(contentStr).get("code"))) {
                            final Map<String, String> resultMap = SsoUtils
                                    .parseXmlToMap(contentStr);
                            String tempNonce = resultMap.get("nonce");
                            String nonce = ForgetPasswordStepOneActivity.getNonce(activity);
                            // The reply must echo the nonce stored on the activity for this
                            // request; getNonce must return non-null for equals, while a null
                            // reply nonce simply fails the match.
                            if (nonce.equals(tempNonce)) {
                                // The signature is checked over the whole parsed map; a mismatch
                                // here and a nonce mismatch show the same sign-error toast.
                                if (SsoUtils.verifySign(resultMap, KeyProvider.getKeyPart2())) {
                                    Toast toast = Toast.makeText(activity,
                                            SsoUtils.getStringId(activity,
                                                    "forget_passwordstepone_toast1"), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // A new CountdownHolder replaces any earlier one, built from
                                    // the countdown button and the resend text.
                                    ForgetPasswordStepOneActivity
                                            .setCountdownHolder(
                                                    activity,
                                                    new CountdownHolder(
                                                            ForgetPasswordStepOneActivity
                                                                    .getCountdownButton(activity),
                                                            activity.getString(SsoUtils.getStringId(activity,
                                                                    "forget_passwordstepone_toast2"))));
                                    CountdownHolder countdownHolder = ForgetPasswordStepOneActivity
                                            .getCountdownHolder(activity);
                                    // The button is disabled before the timer starts, so it cannot
                                    // be pressed again while the countdown runs.
                                    countdownHolder.countdownButton.setEnabled(false);
                                    countdownHolder.timer.start();
                                    ForgetPasswordStepOneActivity.getNextButton(activity).setEnabled(
                                            true);
                                    // The callback is attached to the holder that was just stored,
                                    // after its timer has started.
                                    ForgetPasswordStepOneActivity
                                            .getCountdownHolder(activity).callback = new ForgetPasswordCallback(activity);
                                } else {
                                    Toast.makeText(activity,
                                            SsoUtils.getStringId(activity, "migusdk_sign_error"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity,
                                        SsoUtils.getStringId(activity, "migusdk_sign_error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A non-200 reply shows a toast and starts no countdown; the next
                            // button is left as it was.
                            Toast.makeText(activity,
                                    SsoUtils.getStringId(activity, "forget_passwordstepone_toast3"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (XmlPullParserException e) {
                        // Parse failures are only logged; the loading dialog is already gone and
                        // no toast is shown.
                        SdkLog.errorTaggedWithThrowable(
                                "ForgetPasswordStepOneActivity",
                                e.getLocalizedMessage(), e);
                    } catch (IOException e) {
                        SdkLog.errorTaggedWithThrowable(
                                "ForgetPasswordStepOneActivity",
                                e.getLocalizedMessage(), e);
                    }
                    break;
                case 1:
                    String verifyContentStr = String.valueOf(msg.obj);
                    try {
                        // The emptiness check runs first, so empty text goes straight to the
                        // failure branch without reaching the parser.
                        if (!TextUtils.isEmpty(verifyContentStr)
                                && "200".equals(SsoUtils.parseXmlToMap(verifyContentStr).get("code"))) {
                            final Map<String, String> resultMap = SsoUtils
                                    .parseXmlToMap(verifyContentStr);
                            String tempNonce = resultMap.get("nonce");
                            String nonce = ForgetPasswordStepOneActivity
                                    .getNonceForSubmit(activity);
                            // Verification uses a separate nonce from the code request, read from
                            // getNonceForSubmit.
                            if (nonce.equals(tempNonce)) {
                                if (SsoUtils.verifySign(resultMap, KeyProvider.getKeyPart2())) {
                                    InputMethodManager imm = (InputMethodManager)
                                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // toggleSoftInput switches the keyboard state instead of only
                                    // hiding it; HIDE_NOT_ALWAYS is passed as the hide flag.
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                                    // 验证成功,进行下一步操作。
                                    Intent intent = new Intent(activity,
                                            PasswordManageStepOneActivity.class);
                                    // passId and entrance_type are carried over from the incoming
                                    // intent; entrance_type becomes -1 when the incoming intent
                                    // lacks it.
                                    intent.putExtra("passId", activity.getIntent()
                                            .getStringExtra("passId"));
                                    intent.putExtra("phoneNo",
                                            ForgetPasswordStepOneActivity.getPhoneNumber(activity));
                                    // The next screen receives passwordManageType 3.
                                    intent.putExtra("passwordManageType", 3);
                                    intent.putExtra(
                                            "entrance_type",
                                            activity.getIntent().getIntExtra("entrance_type", -1));
                                    activity.startActivity(intent);
                                    // Finishing removes this step from the back stack, so Back
                                    // from the next screen does not return here.
                                    activity.finish();
                                } else {
                                    Toast.makeText(activity,
                                            SsoUtils.getStringId(activity, "migusdk_sign_error"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity,
                                        SsoUtils.getStringId(activity, "migusdk_sign_error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Only an empty or non-200 verification reply disables resend and
                            // shows the countdown dialog; nonce and signature failures above show
                            // just a toast.
                            ForgetPasswordStepOneActivity.getResendButton(activity).setEnabled(false);
                            // 提示信息
                            CountdownDialog dialog = new CountdownDialog(activity,
                                    activity.getString(SsoUtils.getStringId(activity,
                                            "forget_passwordstepone_xml_hint2")));
                            dialog.show();
                        }
                    } catch (XmlPullParserException e) {
                        SdkLog.errorTaggedWithThrowable(
                                "ForgetPasswordStepOneActivity",
                                e.getLocalizedMessage(), e);
                    } catch (IOException e) {
                        SdkLog.errorTaggedWithThrowable(
                                "ForgetPasswordStepOneActivity",
                                e.getLocalizedMessage(), e);
                    }
                    break;
                case 9999:
                    Toast.makeText(activity, SsoUtils.getStringId(activity, "net_error"), Toast.LENGTH_SHORT).show();
                    // A network error also disables the resend button, while a system error (9998)
                    // leaves it unchanged.
                    ForgetPasswordStepOneActivity.getResendButton(activity).setEnabled(false);
                    break;
                case 9998:
                    Toast.makeText(activity, SsoUtils.getStringId(activity, "system_error"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
