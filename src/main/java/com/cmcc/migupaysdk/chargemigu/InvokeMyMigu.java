/*
 * Checks a user's token with the server and, if the check passes, opens MyMiGuActivity with the
 * account details. goToMyMigu builds a signed XML request carrying a fresh nonce and the
 * AES-encrypted passId, then sends it in the background with a MyMiguHandler bound to the main
 * looper. handleResponse, a static method taking the instance, accepts the reply only if its code
 * is "200", it echoes the same nonce and its signature verifies with key part 2. Every failure
 * goes to the error callback as ErrorInfo XML, or shows a toast when no callback was given. The
 * constructor also writes the session and user tokens into static fields of SsoUtils.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MyMiGuActivity;
import com.cmcc.migupaysdk.interfaces.MyMiguErrorCallBack;

import java.io.IOException;
import java.util.Map;

import app.auth.ErrorInfo;
import app.auth.HttpUtil;
import app.auth.KeyProvider;
import app.auth.MyMiguHandler;
import app.auth.NetworkException;
import app.auth.PayProgressDialog;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.TokenCheckRequest;

import org.xmlpull.v1.XmlPullParserException;

public class InvokeMyMigu {
    private Context context;
    private Handler handler;
    private String passId;
    private String accountName;
    private int accountType;
    private PayProgressDialog progress;
    private String urlHost;
    private String nonce;
    /**
     * Null when the eight-argument constructor is used; every error path checks for that and shows
     * a toast instead.
     */
    private MyMiguErrorCallBack errorCallBack;
    private String token;

    public InvokeMyMigu(
            final Context context,
            final MyMiguErrorCallBack errorCallBack,
            final String token,
            final String passId,
            final String accountName,
            final int accountType,
            final String urlHost,
            final String sessionToken,
            final String userToken) {
        // Delegates all setup to the other constructor, then adds the error callback.
        this(context, token, passId, accountName, accountType, urlHost, sessionToken, userToken);
        this.errorCallBack = errorCallBack;
    }

    @SuppressLint("HandlerLeak")
    public InvokeMyMigu(final Context context,
                        final String token,
                        final String passId,
                        final String accountName,
                        final int accountType,
                        final String urlHost,
                        final String sessionToken,
                        final String userToken) {
        this.context = context;
        this.token = token;
        this.passId = passId;
        this.accountName = accountName;
        this.accountType = accountType;
        this.urlHost = urlHost;
        // These are static, so every new instance overwrites the tokens for the whole process.
        SsoUtils.sessionToken = sessionToken;
        SsoUtils.userToken = userToken;
        progress = new PayProgressDialog(this.context);
        // The handler runs on the main looper, so reply handling, toasts and the activity start
        // happen on the UI thread whatever thread creates this object.
        handler = new MyMiguHandler(this, Looper.getMainLooper());
    }

    public static PayProgressDialog getProgress(final InvokeMyMigu invokeMyMigu) {
        return invokeMyMigu.progress;
    }

    public static void handleResponse(final InvokeMyMigu invokeMyMigu, final String response) {
        try {
            // never taken; keep the checked catch clauses below valid
            if (false) {
                throw (XmlPullParserException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            // A non-"200" code skips the nonce and signature checks and reports the server's own
            // code and message.
            Map<String, String> parseXmlToMap = SsoUtils.parseXmlToMap(response);
            if ("200".equals(parseXmlToMap.get("code"))) {
                // The nonce field is set only by goToMyMigu, so handleResponse must follow a
                // goToMyMigu call on the same instance.
                if (invokeMyMigu.nonce.equals(parseXmlToMap.get("nonce")) && SsoUtils.verifySign(parseXmlToMap, KeyProvider.getKeyPart2())) {
                    Context context = invokeMyMigu.context;
                    String passId = invokeMyMigu.passId;
                    String accountName = invokeMyMigu.accountName;
                    int accountType = invokeMyMigu.accountType;
                    String urlHost = invokeMyMigu.urlHost;
                    Intent intent = new Intent(context, MyMiGuActivity.class);
                    intent.putExtra("passId", passId);
                    intent.putExtra("accountName", accountName);
                    intent.putExtra("accountType", accountType);
                    intent.putExtra("urlHost", urlHost);
                    context.startActivity(intent);
                } else {
                    if (invokeMyMigu.errorCallBack == null) {
                        Toast.makeText(invokeMyMigu.context, SsoUtils.getStringId(invokeMyMigu.context, "migusdk_sign_error"), Toast.LENGTH_SHORT).show();
                    } else {
                        // A nonce mismatch and a bad signature both produce the same error code,
                        // "9104".
                        invokeMyMigu.errorCallBack.handleErrorInfo(SsoUtils.toXmlRequest(new ErrorInfo("9104", "验证支付信息失败")));
                    }
                }
            } else {
                if (invokeMyMigu.errorCallBack == null) {
                    Toast.makeText(invokeMyMigu.context, parseXmlToMap.get("message"), Toast.LENGTH_SHORT).show();
                } else {
                    invokeMyMigu.errorCallBack.handleErrorInfo(SsoUtils.toXmlRequest(new ErrorInfo(parseXmlToMap.get("code"), parseXmlToMap.get("message"))));
                }
            }
        } catch (XmlPullParserException e) {
            // Both kinds of parse failure go through the same handler, which logs the exception
            // and reports code "9007".
            invokeMyMigu.handleParseError(e);
        } catch (IOException e) {
            invokeMyMigu.handleParseError(e);
        }
    }

    private void handleParseError(final Exception ex) {
        SdkLog.errorTaggedWithThrowable("InvokeMyMigu", ex.getLocalizedMessage(), ex);
        if (errorCallBack == null) {
            Toast.makeText(context, SsoUtils.getStringId(context, "xml_error"), Toast.LENGTH_SHORT).show();
        } else {
            errorCallBack.handleErrorInfo(SsoUtils.toXmlRequest(new ErrorInfo("9007", "解析XML错误")));
        }
    }

    public void goToMyMigu() {
        try {
            if (false) {
                throw (NetworkException) null;
            } else {
                // The progress dialog's message is set here, but the dialog is not shown in this
                // class; it is reached through getProgress.
                progress.setMessage(context.getString(SsoUtils.getStringId(context, "requesting")));
                TokenCheckRequest tokenCheckRequest = new TokenCheckRequest();
                tokenCheckRequest.setDigestAlg("MD5");
                // Stored in the field before sending so handleResponse can compare it with the
                // nonce echoed in the reply.
                nonce = SsoUtils.randomDigits(20);
                tokenCheckRequest.setNonce(nonce);
                tokenCheckRequest.setIDValue(SsoUtils.aesEncryptToHex(passId.getBytes(), KeyProvider.getKeyPart1()));
                tokenCheckRequest.setToken(this.token);
                // The signature covers the bean's fields as set above, so it must stay last.
                tokenCheckRequest.setSign(SsoUtils.signParams(SsoUtils.beanToMap(tokenCheckRequest), KeyProvider.getKeyPart2()));
                // Posts "xml=" plus the request XML to urlHost's /user/checkToken.do path; the
                // reply goes to the handler.
                HttpUtil.requestInBackground(
                        "xml=" + SsoUtils.toXmlRequest(tokenCheckRequest),
                        urlHost + "/user/checkToken.do",
                        0,
                        handler
                );
            }
        } catch (NetworkException networkException) {
            // Failures are only logged here; neither the error callback nor a toast is used, so
            // the caller gets no error report.
            SdkLog.errorTaggedWithThrowable("InvokeMyMigu", networkException.getLocalizedMessage(), networkException);
        } catch (Exception e) {
            SdkLog.errorTaggedWithThrowable("InvokeMyMigu", e.getLocalizedMessage(), e);
        }
    }

    public static MyMiguErrorCallBack getErrorCallBack(final InvokeMyMigu invokeMyMigu) {
        return invokeMyMigu.errorCallBack;
    }

    public static Context getContext(final InvokeMyMigu context) {
        return context.context;
    }
}
