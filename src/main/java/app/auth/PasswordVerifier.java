/*
 * Sends one password check to the verifyNewPasswd.do endpoint and routes the reply to a
 * QueryCallback2. verifyPassword stores the callback, builds a VerifyPasswordRequest and posts it
 * in the background with message code 0. The request holds a double-MD5 password hash, an
 * AES-encrypted passid, a fresh 20-digit nonce and a signature over its fields.
 * VerifyResponseHandler later reads callback, nonce and context from this object, so
 * verifyPassword must store them before any reply is handled.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public final class PasswordVerifier {
    QueryCallback2 callback;
    /**
     * The nonce sent with the request, compared with the reply's nonce by VerifyResponseHandler.
     */
    String nonce;
    private String signature;
    private java.lang.String userId;

    private java.lang.String password;

    private java.lang.String url;

    Context context;

    /**
     * 接早verifyNewPasswd.do接口
     */
    public PasswordVerifier(Context context, java.lang.String userId, java.lang.String password) {
        this.userId = userId;
        this.password = password;
        this.context = context;
        this.url = SsoUtils.getUrlHost(context) + "/user/verifyNewPasswd.do";
    }

    private Handler handler = new VerifyResponseHandler(this);

    /**
     * 发送网络请求
     * @param callback 用来处理校验结果
     */
    public final void verifyPassword(QueryCallback2 callback){
        this.callback = callback;
        VerifyPasswordRequest request = new VerifyPasswordRequest();
        // The password is sent as the hex MD5 of (hex MD5 of the input + key part 3), never as the
        // raw input.
        request.setPassword(SsoUtils.md5Hex(SsoUtils.md5Hex(password) + KeyProvider.getKeyPart3()));
        try{
            // If encryption throws, the error is logged and the request is sent without a passid
            // set here.
            request.setPassid(SsoUtils.aesEncryptToHex(userId.getBytes(),KeyProvider.getKeyPart1()));
        }catch(Exception e){
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        // A new nonce on every call ties each reply to the latest request.
        nonce = SsoUtils.randomDigits(20);
        request.setNonce(nonce);
        request.setDigestAlg("");
        request.setPassword(SsoUtils.md5Hex(SsoUtils.md5Hex(password) + KeyProvider.getKeyPart3()));
        Map<String, String> map = SsoUtils.beanToMap(request);
        // Signed with key part 2, the same part VerifyResponseHandler uses to check the reply's
        // signature.
        signature = SsoUtils.signParams(map, KeyProvider.getKeyPart2());
        try {
            // Message code 0 is the case VerifyResponseHandler parses as a reply.
            HttpUtil.requestInBackground("xml=" + SsoUtils.buildRequestXml(request,signature), url, 0, handler);
        } catch (NetworkException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }



}
