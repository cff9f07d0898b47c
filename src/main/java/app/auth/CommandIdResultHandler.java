/*
 * Copies the request's "commandid" into the reply bundle and passes the whole bundle to
 * notifyCallback; requestBundle must be non-null.
 */
package app.auth;

import android.os.Bundle;

// 结果中附带请求的 commandid 后回调
final class CommandIdResultHandler implements AuthCallback {

    private BusinessThread owner;

    CommandIdResultHandler(BusinessThread thread) {
        owner = thread;
    }

    @Override
    public final void onResult(Bundle data) {
        data.putInt("commandid", owner.requestBundle.getInt("commandid"));
        owner.notifyCallback(data);
    }
}
