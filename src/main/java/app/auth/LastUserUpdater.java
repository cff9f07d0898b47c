/*
 * Handles a reply about one account and always ends with a reportResult call. Codes starting with
 * 102 are reported as they are. Any other failure clears the stored sequence and native user info
 * of the username resolved below. 103000 or a null bundle is reported as 102000.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

// 失败时清理最后登录用户的本地信息
final class LastUserUpdater implements AuthCallback {

    private BusinessThread owner;
    private String account;

    LastUserUpdater(BusinessThread thread, String account) {
        owner = thread;
        this.account = account;
    }

    @Override
    public final void onResult(Bundle data) {

        if (data != null) {
            int code = data.getInt("resultCode");
            final String codeStr = String.valueOf(code);

            // Example: 102101 is reported as it is, and no local data is touched.
            if (codeStr.startsWith("102")) {
                owner.reportResult(code, null);
                return;
            }

            if (103000 != code) {
                Context ctx = owner.context;
                final String acc = account;
                String lastUsername = SsoUtils.getEncryptedConfig(ctx, "lastusername", "");
                String resolved;
                if (!TextUtils.isEmpty(acc)) {
                    // The return of removeUserByPassid is the username to clear; if it is empty or
                    // equals the last username, the stored last username is reset to empty and its
                    // previous value is cleared instead.
                    resolved = SsoUtils.removeUserByPassid(ctx, acc);
                    if (TextUtils.isEmpty(resolved) || resolved.equals(lastUsername)) {
                        SsoUtils.putEncryptedConfig(ctx, "lastusername", "");
                        resolved = lastUsername;
                    }
                } else {
                    // With no account given, the last logged-in username is the one cleared.
                    resolved = lastUsername;
                }

                if (!TextUtils.isEmpty(resolved)) {
                    SsoUtils.saveLongConfig(ctx, resolved, 0L);
                    KeyHandlerNative.deleteUserInfo(resolved);
                }
            }
        }

        owner.reportResult(102000, null);
    }
}
