/*
 * Runs a signed HTTP request synchronously on the calling thread in execute. It checks the
 * network, lets the subclass fill authParams and params through buildParams, and adds fixed client
 * fields. It then joins authParams into a header string, signs it with RsaUtil, and sends it with
 * the body over HTTP or HTTPS according to the url prefix. The reply goes first to recordResponse,
 * then logJson is stored as the track point result message, and last the reply goes to
 * handleResponse, or 102220 is reported. Results reach the caller only through the AuthCallback
 * saved in listener.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

// 抽象基类：HTTP 请求基类
public abstract class BaseHttpRequest {
    // 拼入授权头的参数
    protected Map<String, String> authParams = new HashMap<String, String>();

    // 请求体参数
    protected Map<String, String> params = new HashMap<String, String>();

    /**
     * The joined authParams string, sent as the auth header value and used as the data that is
     * signed.
     */
    private String signedParams;
    private String url = AppConfig.getDefaultUrl();
    private String authHeaderName = "Authorization";
    private String appId;

    protected Context context;
    protected String type;
    protected JSONObject logJson = new JSONObject();
    /**
     * Set by execute; notifyResult does nothing while it is null.
     */
    protected AuthCallback listener;

    // 超时计时器
    private Timer timeoutTimer = new Timer();

    public BaseHttpRequest(Context context, String type, String url, String authHeaderName, String appId) {
        this.context = context;
        this.type = type;
        this.url = url;
        this.authHeaderName = authHeaderName;
        this.appId = appId;
    }

    protected abstract void buildParams();

    /**
     * Sends a bundle holding only resultCode, here for no network (102101) and a null reply
     * (102220).
     */
    protected final void notifyResult(int resultCode) {
        if (this.listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", resultCode);
            this.listener.onResult(bundle);
        }
    }

    protected abstract void recordResponse(String appId, Map<String, String> params, Map<String, String> ret);

    protected abstract void handleResponse(Map<String, String> result);

    public final void execute(AuthCallback listener) {
        this.listener = listener;
        // 判断网络
        if (!SsoUtils.isNetworkAvailable(context)) {
            // With no network, 102101 is reported before buildParams runs, so nothing is built,
            // scheduled or sent.
            notifyResult(102101);
            return;
        }
        // 参数配置
        buildParams();
        // check
        if (type == null || authParams == null || authParams.isEmpty()) {
            // buildParams must put at least one entry in authParams; otherwise this throws instead
            // of reporting a code.
            throw new RuntimeException("mUrl or mParams must not be null or empty");
        }

        StringBuilder baseString = new StringBuilder();
        baseString.append(type + " ");
        // An appid supplied by the subclass is kept; the constructor's appId only fills the gap.
        if (!authParams.containsKey("appid")) {
            authParams.put("appid", appId);
        }
        // These four fields are written on every call, so any subclass values for them are
        // replaced.
        authParams.put("apptype", "3");
        authParams.put("Phone_ID", SsoUtils.getAndroidId(context));
        authParams.put("clientversion", "1.0");

        // set msgid
        authParams.put("msgid", TrackPointLogger.getInstance(context).getToken());
        // Example: type CK with authParams {appid=A, apptype=3} gives CK appid="A",apptype="3",
        // with entry order following HashMap iteration, not insertion.
        for (Map.Entry<String, String> entry : authParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            baseString.append(key).append("=\"").append(value).append("\",");
        }
        // Drops the trailing comma; authParams is never empty here, so the string always ends in
        // one.
        signedParams = new String(baseString).substring(0, baseString.length() - 1);
        // 超时任务
        timeoutTimer.schedule(new TimeoutTask(this), 20000L);
        Map<String, String> headers = new HashMap<String, String>();
        // The signature covers the exact header string that is sent, so signedParams must not
        // change after this line.
        String signature = RsaUtil.getInstance(context).signData(signedParams.getBytes());
        headers.put(authHeaderName, signedParams);
        headers.put("signature", signature);
        // logger
        SdkLog.info("mUrl : " + url);
        SdkLog.info(authHeaderName + " : " + signedParams);
        SdkLog.info("signature : " + signature);
        Map<String, String> ret;
        // Only a url starting with "https" goes through sendHttps, which also takes the context.
        if (url.startsWith("https")) {
            ret = HttpClient2.sendHttps(context, url, headers, params);
        } else {
            ret = HttpClient2.sendHttp(url, headers, params);
        }
        // recordResponse receives the headers map, not the body params, as its params argument,
        // and may receive a null reply.
        recordResponse(appId, headers, ret);
        // 设置日志
        TrackPointLogger.getInstance(context).setResultMessage(logJson.toString());
        try {
            // Cancelling stops the pending 20-second TimeoutTask once the reply is back;
            // exceptions are swallowed so reply handling still runs.
            timeoutTimer.cancel();
        } catch (Exception ex) {
        }
        // 处理响应
        if (ret != null) {
            handleResponse(ret);
        } else {
            SdkLog.info("response is null");
            notifyResult(102220);
        }
    }
}
