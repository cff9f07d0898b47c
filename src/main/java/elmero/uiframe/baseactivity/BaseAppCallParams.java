package elmero.uiframe.baseactivity;

import android.content.Intent;
import android.text.TextUtils;

/**
 * What another app passes when it opens a page of this one: its id (extra "callerid") and,
 * optionally, its name to show on the back bar (extra "callername").
 */
public class BaseAppCallParams {
    public static final String EXTRA_CALLER_ID = "callerid";
    public static final String EXTRA_CALLER_NAME = "callername";

    private String mCallerId;
    private String mCallerName;

    /** Null when the intent carries no caller. */
    public static BaseAppCallParams fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String callerId;
        try {
            callerId = intent.getStringExtra(EXTRA_CALLER_ID);
        } catch (Exception e) {
            return null;
        }
        if (TextUtils.isEmpty(callerId)) {
            return null;
        }
        BaseAppCallParams params = new BaseAppCallParams();
        params.mCallerId = callerId;
        params.mCallerName = intent.getStringExtra(EXTRA_CALLER_NAME);
        return params;
    }

    public String getCallerId() {
        return mCallerId;
    }

    public String getCallerName() {
        return mCallerName;
    }
}
