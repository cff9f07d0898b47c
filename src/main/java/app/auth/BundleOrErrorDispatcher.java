/*
 * Forwards a result to the owning BusinessThread: a 103000 bundle goes whole to reportUserInfo,
 * and any other code goes to reportResult. Nothing happens while requestBundle is null.
 */
package app.auth;

import android.os.Bundle;

// 成功透传 bundle，失败通知错误码
final class BundleOrErrorDispatcher implements AuthCallback {

    private BusinessThread owner;

    BundleOrErrorDispatcher(BusinessThread thread) {
        owner = thread;
    }

    @Override
    public final void onResult(Bundle data) {
        int code = data.getInt("resultCode");

        if (103000 == code && owner.requestBundle != null) {
            owner.reportUserInfo(data);
        } else if (owner.requestBundle != null) {
            owner.reportResult(code, null);
        }
    }
}
