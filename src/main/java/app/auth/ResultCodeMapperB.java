/*
 * Passes every result to reportResult, with 103000 turned into 102000 and any other code left as
 * it is; requestBundle is not checked.
 */
package app.auth;

import android.os.Bundle;

// 将 103000 映射为 102000 后通知业务线程
final class ResultCodeMapperB implements AuthCallback {

    private BusinessThread owner;

    ResultCodeMapperB(BusinessThread thread) {
        owner = thread;
    }

    @Override
    public final void onResult(Bundle data) {
        int code = data.getInt("resultCode");

        if (103000 == code) {
            code = 102000;
        }

        owner.reportResult(code, null);
    }
}
