package app.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track point of a sign-in request: what was asked, by whom, when, and how it ended.
 * toString gives the JSON line that TrackPointLogger stores and uploads.
 */
public final class TrackRecord {
    public String ip;
    public int logType;
    public String account;
    public String userName;
    public String accountType;
    public String accountName;
    public String actionCode;
    public String sessionId;
    public String startTime;
    public String endTime;
    public String saveTime;
    public String resultMessage;
    public String extraInfo;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("ip", ip);
            json.put("logType", logType);
            json.put("account", account);
            json.put("userName", userName);
            json.put("accountType", accountType);
            json.put("accountName", accountName);
            json.put("actionCode", actionCode);
            json.put("sessionId", sessionId);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("saveTime", saveTime);
            json.put("resultMessage", resultMessage);
            json.put("extraInfo", extraInfo);
        } catch (JSONException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        return json.toString();
    }
}
