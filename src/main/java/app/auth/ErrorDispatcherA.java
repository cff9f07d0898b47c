/*
 * Reports the result code to the owner only while requestBundle is non-null and maps success
 * 103000 to 102000; otherwise the result is dropped.
 */
package app.auth;

import android.os.Bundle;

// 请求参数存在时才分发结果
final class ErrorDispatcherA implements AuthCallback {

    private BusinessThread owner;

    ErrorDispatcherA(BusinessThread thread) {
        owner = thread;
    }

    @Override
    public final void onResult(Bundle data) {
        int code = data.getInt("resultCode");

        if (103000 == code && owner.requestBundle != null) {
            code = 102000;
        }

        if (owner.requestBundle != null) {
            owner.reportResult(code, null);
        }
    }
}
