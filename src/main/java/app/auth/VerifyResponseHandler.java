/*
 * Interprets the reply to PasswordVerifier's request. Code 0 carries the response XML, which is
 * parsed into a map. A non-200 code is reported through the owner's callback, while a 200 reply
 * counts as verified only when its nonce matches the one sent and its signature checks out with
 * key part 2. Codes 9999 and 9998 only show network and system error toasts, and the callback is
 * not called for them.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

final class VerifyResponseHandler extends Handler {
    private PasswordVerifier owner;

    VerifyResponseHandler(PasswordVerifier owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what){
            case 0:
                String response = String.valueOf(msg.obj);
                PasswordVerifier self = owner;
                try {
                    Map<String, String> map = SsoUtils.parseXmlToMap(response);
                    String code = map.get("code");
                    String desc = map.get("message");
                    // A failure with code 9102 is always reported; any other failure is reported
                    // only when the reply has a non-empty message.
                    if(response == null || !"200".equals(code)) {
                        if("9102".equals(code)) {
                            self.callback.onPasswordFailed(9102, "");
                        } else if (!TextUtils.isEmpty(desc)) {
                            // The code is parsed with Integer.valueOf, so it must be a decimal
                            // number string here.
                            self.callback.onPasswordFailed(Integer.valueOf(code).intValue(), desc);
                        }
                    } else if(self.nonce.equals(map.get("nonce"))) {
                        boolean result = SsoUtils.verifySign(map, KeyProvider.getKeyPart2());
                        if(result) {
                            self.callback.onPasswordVerified();
                        } else {
                            // A bad signature or a nonce mismatch shows a toast without calling
                            // the callback, so the dialog stays open.
                            Toast.makeText(self.context, SsoUtils.getStringId(self.context, "migusdk_sign_error"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(self.context, SsoUtils.getStringId(self.context, "migusdk_sign_error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (XmlPullParserException e) {
                    // Unparseable XML ends in a system_error toast, and the callback is not
                    // called.
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                    Toast.makeText(self.context, SsoUtils.getStringId(self.context, "system_error"), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                    Toast.makeText(self.context, SsoUtils.getStringId(self.context, "system_error"), Toast.LENGTH_SHORT).show();
                }
                break;

            case 9999:
                // 9999 and 9998 only toast, so the dialog receives no result for them.
                Toast.makeText(owner.context, SsoUtils.getStringId(owner.context, "net_error"), Toast.LENGTH_SHORT).show();
                break;

            case 9998:
                Toast.makeText(owner.context, SsoUtils.getStringId(owner.context, "system_error"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
