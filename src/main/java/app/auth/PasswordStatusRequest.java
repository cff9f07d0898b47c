package app.auth;

import android.content.Context;
import android.os.Handler;

/**
 * Asks whether the account has a pay password (/query/queryNewPayInfo.do); PasswordStatusHandler
 * checks the reply and tells the callback.
 */
public final class PasswordStatusRequest {
    public final Context context;
    public final String passId;
    public String nonce;
    public PasswordStatusCallback callback;
    public final Handler handler;
    boolean passwordSet;

    public PasswordStatusRequest(Context context, String passId) {
        this.context = context;
        this.passId = passId;
        this.handler = new PasswordStatusHandler(this);
    }
}
