/*
 * Performs an SMS-backed login. execute first sends a binary data SMS carrying a random value, and
 * the HTTP request runs only after the send is confirmed. The constructor generates rand,
 * registers SmsSentReceiver for the sent broadcast and creates a Timer. execute then sends the SMS
 * and schedules SmsTimeoutTask for five seconds. Whichever of the receiver or the timeout runs
 * calls release, which unregisters the receiver and cancels the timer. On success, the receiver
 * calls executeSuper on a new thread, and makeKs later combines the server nonce with rand into a
 * key.
 */
package app.auth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class SmsAuthTask extends BaseAuthRequest {
    /**
     * Package-private so SmsSentReceiver and SmsTimeoutTask can report through it; it is set in
     * execute before the SMS is sent.
     */
    AuthCallback listener;
    private String rand;
    private SmsSentReceiver smsReceiver;
    /**
     * Set to null by release; the null checks in execute and release rely on that.
     */
    private Timer timer = null;
    /**
     * Sent as the count parameter and shown in makeKs log lines; it starts at 0.
     */
    private Integer tryCount = Integer.valueOf(0);
    private String isSipApp;

    public SmsAuthTask(Context ctx, String isSipApp, String url) {
        super(ctx, "HS", url);
        this.isSipApp = isSipApp;
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        // rand is an MD5 of 16 random bytes in hex plus the Android ID. The same value goes into
        // the SMS payload, into the HTTP params and into makeKs, which ties the three together.
        this.rand = StringUtils.md5(SsoUtils.bytesToHex(seed) + SsoUtils.getAndroidId(ctx));
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("com.cmcc.migusso.SEND_SMS");
        this.smsReceiver = new SmsSentReceiver(this);
        // Registered before anything is sent, so the sent broadcast cannot arrive unobserved;
        // release is what unregisters it.
        this.context.registerReceiver(this.smsReceiver, intFilter);
        this.timer = new Timer();
    }

    @Override
    protected final void prepareParams() {
        this.params.put("rand", this.rand);
        // rand is sent both in plain form and RSA-encrypted as encckek.
        this.params.put("encckek", RsaUtil.getInstance(this.context).encryptWithServerKey(this.rand));
        this.params.put("isSipApp", this.isSipApp);
        // Concatenating with "" turns the Integer into decimal text, for example "0".
        this.params.put("count", this.tryCount + "");
        this.params.put("rcflag", "1");
        TrackPointLogger.getInstance(this.context).startTrackPoint(this.type, AppConfig.getServiceUrl(), this.userName, null);
    }

    @Override
    protected final Boolean makeKs(String appid, String nonce, long ksLifetime, String btid, long sqn, String ks, String mac) {
        // An empty nonce returns false without calling the native routine; only the attempt is
        // logged.
        if (TextUtils.isEmpty(nonce)) {
            SdkLog.info("try " + this.tryCount + "th time, FAIL");
            return Boolean.valueOf(false);
        }
        SdkLog.info("try " + this.tryCount + "th time, SUCCESS");
        // Here rand takes the place of the password digest used by the HTTP login tasks.
        return KeyHandlerNative.generateKeyBySms(appid, nonce, this.rand, ksLifetime, btid, sqn, ks, mac);
    }

    @Override
    protected final void handleResponse(Map<String, String> responseMap) {
        handleKsResponse(responseMap);
    }

    @Override
    public final void execute(AuthCallback cb) {
        // Stored first so the timeout task or the receiver can report through it later.
        this.listener = cb;
        // On a successful send, the HTTP request is not started here; it waits for the sent
        // broadcast. On failure, collectDeviceInfo has already released, and 102208 is reported
        // directly.
        if (collectDeviceInfo()) {
            SdkLog.debug("start timer for sending sms");
            if (this.timer != null) {
                // If no sent broadcast arrives within 5000 ms, SmsTimeoutTask releases the task
                // and reports 102208.
                this.timer.schedule(new SmsTimeoutTask(this), 5000);
                return;
            }
            return;
        }
        if (this.listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", 102208);
            this.listener.onResult(bundle);
        }
    }

    /**
     * Lets SmsAuthContinuation reach the base execute, skipping this class's override, which would
     * send another SMS.
     */
    void executeSuper(AuthCallback cb) {
        super.execute(cb);
    }

    private boolean collectDeviceInfo() {
        try {
            SdkLog.info(" smshttp sendDataSMS, " + Thread.currentThread().getName());
            SmsManager smsManager = SmsManager.getDefault();
            // getBytes uses the platform default charset.
            byte[] randBytes = this.rand.getBytes();
            // payload: a '0' marker byte, the rand bytes, then a 20-byte tag
            byte[] smsContent = new byte[(randBytes.length + 21)];
            smsContent[0] = 48;
            System.arraycopy(randBytes, 0, smsContent, 1, randBytes.length);
            // Exactly 20 bytes of the tag's default-charset encoding are copied after the rand
            // bytes, filling the 21 extra bytes together with the marker. For example, a
            // 32-character rand gives a 53-byte payload.
            System.arraycopy("[示例登录服务]".getBytes(), 0, smsContent, randBytes.length + 1, 20);
            // The Intent action matches the filter registered in the constructor, which is how the
            // send result reaches SmsSentReceiver.
            PendingIntent sentPI = PendingIntent.getBroadcast(this.context, 0, new Intent("com.cmcc.migusso.SEND_SMS"), 0);
            // Sends a data SMS to port 2000 of the configured address; only a sent notification is
            // requested, with no delivery intent.
            smsManager.sendDataMessage(AppConfig.getSmsAddress(), null, (short) 2000, smsContent, sentPI, null);
            SdkLog.info("des address :" + AppConfig.getSmsAddress() + ",data content:" + SsoUtils.bytesToHex(smsContent));
            return true;
        } catch (Exception e) {
            SdkLog.warn("Permission SEND_SMS not Granted");
            release();
            return false;
        }
    }

    /**
     * Can be reached more than once, from the receiver, the timeout or a failed send. A second
     * unregister throws IllegalArgumentException, which is caught, and the null check makes the
     * timer cancel run only once.
     */
    final void release() {
        try {
            this.context.unregisterReceiver(this.smsReceiver);
        } catch (IllegalArgumentException e) {
            SdkLog.error("Receiver has been unregistered in SmsHttp");
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    @Override
    protected final void recordResponse(String requestId, Map<String, String> params, Map<String, String> headers) {
        try {
            this.logJson.put("appid", requestId);
            this.logJson.put("sourceid", requestId.substring(0, 6));
            this.logJson.put("request", params.toString());
            Map<String, String> responsemap = new HashMap<>();
            responsemap.put("resultCode", headers.get("resultCode"));
            // As in the other login tasks, the challenge header is parsed only when present, and
            // its authtype and implicit values are logged.
            String authHeader = headers.get("WWW-Authenticate");
            if (!StringUtils.isEmpty(authHeader)) {
                Map<String, String> content = parseAuthHeader(authHeader);
                String ksType = content.get("authtype");
                String implicit = content.get("implicit");
                this.logJson.put("ksType", ksType);
                this.logJson.put("isDefaultRegister", implicit);
            }
            responsemap.put("WWW-Authenticate", headers.get("WWW-Authenticate"));
            responsemap.put("mac", headers.get("mac"));
            this.logJson.put("response", responsemap.toString());
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }
}
