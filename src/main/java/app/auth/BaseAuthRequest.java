/*
 * Builds, signs and sends one authentication request and turns the server reply into a result
 * Bundle for an AuthCallback. Subclasses fill the shared params map in prepareParams; execute adds
 * common entries, joins them into a header value of the form TYPE key="value",..., signs that
 * exact string, posts it with HttpClient2 and hands the reply to recordResponse and then
 * handleResponse. Subclasses route handleResponse either to handleUserResponse, which maps result
 * codes to Bundles, or to handleKsResponse, which parses a WWW-Authenticate reply and calls
 * makeKs. A Timer is scheduled before the post and cancelled after it, so an instance can run
 * execute only once, since a cancelled java.util.Timer accepts no new tasks.
 */
package app.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAuthRequest {

    /**
     * Besides prefixing the header, execute compares it with fixed codes: HS, WP, UP, DUP and TPL
     * get a stored btid, and those plus GBA also send device info as rcData.
     */
    protected String type; // operation type short char
    /**
     * Set by execute; while it is null, every notify method does nothing.
     */
    protected AuthCallback callback; // callback when getting response(or error)
    private String appId; // application id
    /**
     * A WP request aimed at the passport host overwrites this with the WAP auth URL inside
     * execute, and the new value stays on the instance.
     */
    private String url = AppConfig.getDefaultUrl(); // server url
    private String authHeaderName = "Authorization"; // name of the auth header
    /**
     * Built only in execute, and it is the string the signature covers, so it must be sent exactly
     * as built.
     */
    private String authHeader; // authHeader value including {@link #type} and the params

    /**
     * Used by execute to look up a stored btid, and overwritten from the username entry of a
     * successful KS reply so the callback reports that name.
     */
    protected String userName;
    protected Context context;
    /**
     * Filled by recordResponse and passed as text to TrackPointLogger after each post; it stays an
     * empty object when a subclass records nothing.
     */
    protected JSONObject logJson;
    /**
     * Subclasses add their entries in prepareParams; execute then writes apptype, Phone_ID,
     * clientversion, sdkversion and msgid over any same keys, while appid is added only when
     * absent.
     */
    protected Map<String, String> params = new HashMap<>(); // parameters of the auth header value

    /**
     * Gets a 20 second AuthTimeoutTask before the post and is cancelled once the post returns.
     */
    private Timer timeoutTimer;

    public BaseAuthRequest(Context context, String type, String appId) {
        this.logJson = new JSONObject();
        this.timeoutTimer = new Timer();

        this.context = context;
        this.type = type;
        this.appId = appId;
    }

    /**
     * Lets a subclass choose its endpoint and header name; the shown subclasses pass a user-manage
     * or query URL here.
     */
    public BaseAuthRequest(Context context, String type, String url, String authHeaderName, String appId) {
        this.logJson = new JSONObject();
        this.timeoutTimer = new Timer();

        this.context = context;
        this.type = type;
        this.url = url;
        this.authHeaderName = authHeaderName;
        this.appId = appId;
    }

    /**
     * Fills {@link #params} with the request specific parameters
     */
    protected abstract void prepareParams();

    /**
     * Called by handleKsResponse with the parsed reply fields, the raw header as mAuthHeaderValue
     * and the mac as keyIndex; true means success, while false and null both fail with 103117,
     * null being logged as a skip.
     */
    protected abstract Boolean makeKs(String passid, String nonce, long lifetime, String btid, long sqn,
                                      String mAuthHeaderValue, String keyIndex);

    /**
     * Called by execute only when a reply arrived, with the signed header map and the raw reply,
     * before logJson goes to TrackPointLogger.
     */
    protected abstract void recordResponse(String mAppId, Map<String, String> request, Map<String, String> response);

    /**
     * Called only with a non-null reply, after the timer is cancelled; a null reply yields 102220
     * instead.
     */
    protected abstract void handleResponse(Map<String, String> response);

    /**
     * Drops the scheme before the first space, splits the rest on commas and keeps entries shaped
     * key="value" with quotes removed. For Digest a="1",b="2" the map is {a=1, b=2}; with no space
     * the whole string is parsed, because indexOf gives -1 and +1 makes 0. Entries without =" or
     * with an empty key are skipped, and null or empty input returns null rather than an empty
     * map.
     */
    protected static Map<String, String> parseAuthHeader(String wwwAuthenticate) {
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(wwwAuthenticate)) {
            String subString = wwwAuthenticate.substring(wwwAuthenticate.indexOf(" ") + 1);

            String splitChar = ",";
            String tokenChar = "=";
            String from = "\"";
            String to = "";
            // The two separators are constants, so only subString can be empty here, for example
            // when the input ends at its first space.
            if (!TextUtils.isEmpty(subString) && !TextUtils.isEmpty(tokenChar)
                    && !TextUtils.isEmpty(splitChar)) {
                String[] temp = subString.split(splitChar);
                map = new HashMap<>();
                for (String str : temp) {
                    if (str.contains(tokenChar)) {
                        // Searching for =" rather than = alone means an entry like a=b without a
                        // quote is skipped.
                        int tokenIndex = str.indexOf(tokenChar + from);
                        if (tokenIndex > 0) {
                            String key = str.substring(0, tokenIndex);
                            // Skipping two characters steps past =" so the value starts after the
                            // opening quote.
                            String value = str.substring(tokenIndex + 2);
                            if (!TextUtils.isEmpty(value)) {
                                value = value.replace(from, to);
                            }
                            map.put(key, value);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Gathers OS, model, device and subscriber ids, WLAN address, location and network type into
     * the JSON sent as rcData. Any exception is logged and the object is returned with the fields
     * set so far, so the caller still gets an object.
     */
    private JSONObject collectDeviceInfo() {
        JSONObject params = new JSONObject();
        try {
            // OS
            params.put("os", "AndroidV-" + Build.VERSION.SDK_INT + " "
                    + Build.VERSION.RELEASE + " " + Build.ID);
            // Equipment model
            String brandModel = Build.MANUFACTURER + " " + Build.MODEL;
            params.put("dev_model", "" + brandModel);
            // IMEI
            params.put("imei", "" + SsoUtils.getDeviceId(context));
            // Wifi adaptive
            params.put("wifi_mac", "" + SsoUtils.readWlanAddress());
            // SIM adaptive
            params.put("sim_num", "" + SsoUtils.getSubscriberId(context));
            // Regional information
            params.put("loc_info", "" + SsoUtils.getLocationJson(context));
            // The network type
            String fetchnetworkInfo;
            ConnectivityManager connectivityMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkinfo = connectivityMgr.getActiveNetworkInfo();
            if (mNetworkinfo != null && mNetworkinfo.isAvailable()) {
                // A mobile link reports its extra info when that is non-empty; any other available
                // link reports its type name.
                if (mNetworkinfo.getType() == ConnectivityManager.TYPE_MOBILE
                        && !TextUtils.isEmpty(mNetworkinfo.getExtraInfo())) {
                    fetchnetworkInfo = mNetworkinfo.getExtraInfo();
                } else {
                    fetchnetworkInfo = mNetworkinfo.getTypeName();
                }
            } else {
                fetchnetworkInfo = null;
            }
            StringBuilder sb = new StringBuilder();
            // Appending a null String writes the text null, so with no available network the field
            // reads null instead of being left out.
            params.put("network_type", sb.append(fetchnetworkInfo).toString());
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        return params;
    }

    protected final void notifyResultCode(int resultCode) {
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", resultCode);
            callback.onResult(bundle);
        }
    }

    protected final void notifyResult(Bundle bundle) {
        if (callback != null) {
            callback.onResult(bundle);
        }
    }

    /**
     * Runs the request on the calling thread and waits for HttpClient2.post to return its map. No
     * network gives 102101 and no reply gives 102220; otherwise handleResponse decides. Empty
     * params after prepareParams throws a RuntimeException before anything is sent or scheduled.
     */
    public void execute(AuthCallback callback) {
        this.callback = callback;
        if (!SsoUtils.isNetworkAvailable(context)) {
            // Returns before prepareParams, so no track point is started and the timer is never
            // scheduled.
            notifyResultCode(102101);
            return;
        }
        prepareParams();
        // Checked after prepareParams, so a subclass that adds nothing fails here.
        if (type == null || params == null || params.isEmpty()) {
            throw new RuntimeException("mUrl or mParams must not be null or empty");
        }
        StringBuilder sb = new StringBuilder();

        sb.append(type + " ");
        if (!params.containsKey("appid"))
            params.put("appid", appId);
        // These types also send the btid stored for userName, and only when one is found.
        if ("HS".equals(type) || "WP".equals(type) || "UP".equals(type) || "DUP".equals(type)
                || "TPL".equals(type)) {
            String btid = SsoUtils.getBtidByUsername(context, userName);
            if (!TextUtils.isEmpty(btid)) {
                params.put("btid", btid);
            }
        }
        params.put("apptype", "3");
        params.put("Phone_ID", SsoUtils.getAndroidId(context));
        params.put("clientversion", "1.0");
        params.put("sdkversion", "UnionSDK-20AndriodV2.5.3");
        // Add track data
        String msgId = TrackPointLogger.getInstance(context).getToken();
        params.put("msgid", msgId);

        // HashMap order is unspecified, so the pairs can appear in any order; the signature is
        // made over the string as joined here.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=\"").append(value).append("\",");
        }
        // Drops the trailing comma: type HS with params {appid=x} builds HS appid="x", and then
        // becomes HS appid="x".
        authHeader = new String(sb).substring(0, sb.length() - 1);

        timeoutTimer.schedule(new AuthTimeoutTask(this), 20 * 1000);
        String rcData = "";
        // GBA gets device info here although it gets no btid above; every other type sends an
        // empty rcData.
        if (type.equals("WP") || type.equals("HS") || type.equals("UP")
                || type.equals("DUP") || type.equals("GBA") || type.equals("TPL")) {
            JSONObject jsonObject = collectDeviceInfo();
            rcData = jsonObject.toString();
        }

        Map<String, String> authHeaderMap = new HashMap<>();
        // sign
        String signature = RsaUtil.getInstance(context).signData(authHeader.getBytes()); // signature of header value
        authHeaderMap.put(authHeaderName, authHeader);
        authHeaderMap.put("signature", signature);
        authHeaderMap.put("rcData", rcData);

        SdkLog.info("mUrl : " + url);
        // the header value carries codes and credentials, so it is not logged
        SdkLog.info(authHeaderName + " : ***");
        SdkLog.info("signature : " + signature);
        SdkLog.info("rcData : " + rcData);

        Map<String, String> httpResponse = null;
        // A WP request whose URL contains the passport host switches to the WAP auth URL and posts
        // without context; other https URLs use the context overload, and everything else uses the
        // plain one.
        if (type != null && type.equals("WP") && url.contains("passport.sso.example")) {
            url = AppConfig.getWapAuthUrl();
            SdkLog.info("wap auth mUrl : " + url);
            httpResponse = HttpClient2.post(url, authHeaderMap);

        } else if (url.startsWith("https")) {
            httpResponse = HttpClient2.post(context, url, authHeaderMap);
        } else {
            httpResponse = HttpClient2.post(url, authHeaderMap);
        }
        // Runs before setResultMessage, so logJson already holds what recordResponse wrote when it
        // reaches TrackPointLogger.
        if (httpResponse != null) {
            recordResponse(appId, authHeaderMap, httpResponse);
        }
        TrackPointLogger.getInstance(context).setResultMessage(logJson.toString());
        // A failing cancel is ignored, so the reply is still handled.
        try {
            timeoutTimer.cancel();
        } catch (Exception e) {
        }
        if (httpResponse != null) {
            handleResponse(httpResponse);
        } else {
            notifyResultCode(102220);
        }
    }

    /**
     * Maps a reply to one callback: 103203 becomes 103108, 103510 adds resultString and any
     * smsCode from the Query-Result JSON, other codes pass on unchanged, and a reply without
     * resultCode gives 102222. A non-numeric resultCode makes Integer.valueOf throw
     * NumberFormatException out of this method.
     */
    protected final void handleUserResponse(Map<String, String> response) {

        if (response != null && response.containsKey("resultCode")) {
            int resultCode = Integer.valueOf(response.get("resultCode"));
            SdkLog.info("resultCode=" + resultCode);
            if (103203 == resultCode) {
                notifyResultCode(103108);
            } else if (103510 == resultCode) {
                Bundle bundle = new Bundle();
                bundle.putInt("resultCode", resultCode);
                bundle.putString("resultString", ErrorMessages.getErrorMessage(resultCode));
                String queryResult = null;
                if (response != null) {
                    queryResult = response.get("Query-Result");
                }
                try {
                    // A Query-Result that fails to parse is logged, and the bundle is still sent,
                    // only without smsCode.
                    if (!TextUtils.isEmpty(queryResult)) {
                        JSONObject json = new JSONObject(queryResult);
                        String smsCode = json.optString("smsCode");
                        bundle.putString("smsCode", smsCode);
                    }
                } catch (Exception e) {
                    SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
                }
                notifyResult(bundle);
            } else {
                notifyResultCode(resultCode);
            }
        } else {
            notifyResultCode(102222);
        }
    }

    /**
     * On 103000 it needs a mac entry, parses the WWW-Authenticate value, passes its fields to
     * makeKs and, on true, stores the BTID and reports the account data. Other codes map to
     * Bundles as in handleUserResponse, with extra fields taken from Query-Result.
     */
    protected final void handleKsResponse(Map<String, String> response) {

        if (response != null && response.containsKey("resultCode")) {
            int resultCode = Integer.valueOf(response.get("resultCode"));
            SdkLog.info("cp resultCode=" + resultCode);
            if (103000 != resultCode) {
                // makeKs is called only for 103204, with nulls and zeros; a null result sends no
                // callback at all, while any other result falls through to the last branch and
                // reports 103204.
                if (103204 == resultCode &&
                        makeKs(null, null, 0, null, 0,
                                null, null) == null) {
                    SdkLog.info("make ks return null, skipping this request");
                } else if (103203 == resultCode) {
                    notifyResultCode(103108);
                } else if (103602 == resultCode) {
                    String responseString = null;
                    if (response != null) {
                        responseString = response.get("Query-Result");
                    }
                    // bindAccount is sent only when Query-Result is a phone number or an email;
                    // otherwise only the code goes out.
                    if (responseString != null && (StringUtils.isPhoneNumber(responseString)
                            || StringUtils.isEmail(responseString))) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("resultCode", resultCode);
                        bundle.putString("resultString", ErrorMessages.getErrorMessage(resultCode));
                        bundle.putString("bindAccount", responseString);
                        notifyResult(bundle);
                    } else {
                        notifyResultCode(resultCode);
                    }
                } else if (103507 == resultCode) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("resultCode", resultCode);
                    bundle.putString("resultString", ErrorMessages.getErrorMessage(resultCode));
                    String queryResult = null;
                    if (response != null) {
                        queryResult = response.get("Query-Result");
                    }
                    try {
                        if (!TextUtils.isEmpty(queryResult)) {
                            JSONObject json = new JSONObject(queryResult);
                            String smsCode = json.optString("smsCode");
                            String isEmailAccount = json.optString("isEmailAccount");
                            bundle.putString("smsCode", smsCode);
                            bundle.putString("isEmailAccount", isEmailAccount);
                        }
                    } catch (JSONException e) {
                        SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
                    }
                    notifyResult(bundle);
                } else if (103607 == resultCode) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("resultCode", resultCode);
                    bundle.putString("resultString", ErrorMessages.getErrorMessage(resultCode));
                    String queryResult = null;
                    if (response != null) {
                        queryResult = response.get("Query-Result");
                    }
                    try {
                        if (!TextUtils.isEmpty(queryResult)) {
                            JSONObject json = new JSONObject(queryResult);
                            String smsCode = json.optString("smsCode");
                            bundle.putString("smsCode", smsCode);
                        }
                    } catch (JSONException e) {
                        SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
                    }
                    notifyResult(bundle);
                } else if (103516 == resultCode ||
                        103515 == resultCode) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("resultCode", resultCode);
                    bundle.putString("resultString", ErrorMessages.getErrorMessage(resultCode));
                    String responseString = null;
                    if (response != null) {
                        responseString = response.get("Query-Result");
                    }
                    try {
                        if (!TextUtils.isEmpty(responseString)) {
                            JSONObject json = new JSONObject(responseString);
                            // The null fallback leaves absent keys as null in the Bundle rather
                            // than empty strings.
                            String sessionId = json.optString("sessionid", null);
                            String url = json.optString("url", null);
                            String msisdn = json.optString("msisdn", null);
                            bundle.putString("sessionid", sessionId);
                            bundle.putString("url", url);
                            bundle.putString("msisdn", msisdn);
                        }
                    } catch (JSONException e) {
                        SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
                    }
                    notifyResult(bundle);
                } else {
                    notifyResultCode(resultCode);
                }
            } else {
                // 业务正常
                String macValue = response.get("mac");
                // Without mac the reply is rejected with 103117 before the header is parsed.
                if (TextUtils.isEmpty(macValue)) {
                    SdkLog.info("ks http response no mac info.");
                    notifyResultCode(103117);
                } else {
                    String authHeaderValueMacIgnore = response.get("WWW-Authenticate");
                    // Keys are compared exactly as parsed, so names such as Nonce and BTID must
                    // match in case.
                    Map<String, String> params = parseAuthHeader(authHeaderValueMacIgnore);
                    String spassword = null;
                    String passid = null;

                    long lifetime = 0;
                    long sqn = 0;
                    String implicit = null;

                    String nonce = null;
                    String BTID = null;

                    String authtype = "";
                    String msisdn = null;
                    String email = null;

                    Iterator<String> iterator = params.keySet().iterator();
                    while (iterator != null && iterator.hasNext()) {
                        String key = iterator.next();
                        String value = params.get(key);
                        if ("Nonce".equals(key)) {
                            nonce = value;
                        } else if ("BTID".equals(key)) {
                            BTID = value;
                        } else if ("lifetime".equals(key)) {
                            // lifetime and sqn must be decimal text; anything else throws
                            // NumberFormatException out of this method and no callback is made.
                            lifetime = Long.valueOf(value);
                        } else if ("sqn".equals(key)) {
                            sqn = Long.valueOf(value);
                        } else if ("username".equals(key)) {
                            this.userName = value;
                        } else if ("spassword".equals(key)) {
                            spassword = value;
                        } else if ("passid".equals(key)) {
                            passid = value;
                        } else if ("authtype".equals(key)) {
                            authtype = value;
                        } else if ("msisdn".equals(key)) {
                            msisdn = value;
                        } else if ("email".equals(key)) {
                            email = value;
                        } else if ("implicit".equals(key)) {
                            implicit = value;
                        }
                    }
                    // The raw header value and the mac are passed on as mAuthHeaderValue and
                    // keyIndex.
                    Boolean ksResult = makeKs(passid, nonce, lifetime, BTID, sqn,
                            authHeaderValueMacIgnore, macValue);

                    if (ksResult == null) {
                        SdkLog.info("make ks return null, skipping this request");
                        notifyResultCode(103117);
                    } else if (!ksResult) {
                        notifyResultCode(103117);
                    } else {
                        // store the BTID of this passid
                        if (!TextUtils.isEmpty(passid) && !TextUtils.isEmpty(BTID)) {
                            // Stored Base64-encoded under BTID_ plus the passid, so passid 42 uses
                            // the key BTID_42, and only when both values are non-empty.
                            SsoUtils.putEncryptedConfig(context, "BTID_" + passid, Base64Util.encodeString(BTID));
                        } else {
                            SdkLog.warn("updateBtidSqn save passid or btid is null");
                        }
                        SdkLog.info("make ks successfully, sqn = " + sqn);
                        // resultString arrives Base64-encoded and is passed to the caller decoded.
                        String jsonstr = Base64Util.decodeString(response.get("resultString"));
                        SdkLog.info("In BaseSso, accountRisk = " + jsonstr);

                        TrackPointLogger logger = TrackPointLogger.getInstance(context);
                        String accName = userName;
                        // A non-blank userName is recorded as type 1 for a phone number, 2 for an
                        // email, and otherwise as type 0 named by the passid.
                        if (null != logger.trackRecord) {
                            if (!StringUtils.isBlank(accName)) {
                                if (StringUtils.isPhoneNumber(accName)) {
                                    logger.trackRecord.accountType = "1";
                                    logger.trackRecord.accountName = accName;
                                } else if (StringUtils.isEmail(accName)) {
                                    logger.trackRecord.accountType = "2";
                                    logger.trackRecord.accountName = accName;
                                } else {
                                    logger.trackRecord.accountName = passid;
                                    logger.trackRecord.accountType = "0";
                                }
                            } else {
                                if (StringUtils.isBlank(passid)) {
                                    logger.trackRecord.accountName = passid;
                                    logger.trackRecord.accountType = "0";
                                }
                            }
                        }

                        String ssoGw = null;
                        if (BTID != null && passid != null) {
                            String[] BTIDarr = BTID.split("@");
                            if (BTIDarr.length == 3) {
                                ssoGw = BTIDarr[2];
                            }
                            if (TextUtils.isEmpty(ssoGw)) {
                                ssoGw = null;
                            }
                        }
                        String accountName = userName;
                        // The success Bundle carries 103000 with the parsed fields, and spassword
                        // goes under the key password.
                        if (callback != null) {
                            Bundle args = new Bundle();
                            args.putInt("resultCode", 103000);
                            args.putString("username", accountName);
                            args.putLong("sqn", sqn);
                            args.putString("passid", passid);
                            args.putString("password", spassword);
                            args.putString("authType", authtype);
                            args.putString("msisdn", msisdn);
                            args.putString("email", email);
                            args.putString("implicit", implicit);
                            args.putString("resultString", jsonstr);
                            callback.onResult(args);
                        }
                    }
                }
            }
        } else {
            notifyResultCode(102222);
        }
    }
}
