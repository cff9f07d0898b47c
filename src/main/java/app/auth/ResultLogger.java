/*
 * Reports an auth event with the start time and current time for the account, then passes the
 * result to the owner. Success 103000 is logged as "OK" and reported as 102000. Other codes are
 * logged with their error message. Only 103510 goes to notifyCallback as the whole bundle; every
 * other code goes to reportResult.
 */
package app.auth;

import android.os.Bundle;

// 结果处理 + 上报
final class ResultLogger implements AuthCallback {

    private BusinessThread owner;
    private String accountId;
    private long startTime;

    ResultLogger(BusinessThread thread, String acc, long start) {
        owner = thread;
        accountId = acc;
        startTime = start;
    }

    @Override
    public final void onResult(Bundle data) {
        String errMsg;
        int code = data.getInt("resultCode");

        if (103000 == code) {
            errMsg = new String("OK");
            EventReporter.reportAuthEvent(owner.context, accountId, startTime,
                    System.currentTimeMillis(), GetResultStatus.SUCCESS,
                    ActionResultCode.SUCCESS, errMsg);
            code = 102000;
        } else {
            errMsg = ErrorMessages.getErrorMessage(code);
            EventReporter.reportAuthEvent(owner.context, accountId, startTime,
                    System.currentTimeMillis(), GetResultStatus.FAIL,
                    ActionResultCode.FAIL, errMsg);
        }

        if (103510 == code) {
            owner.notifyCallback(data);
        } else {
            owner.reportResult(code, null);
        }
    }
}
