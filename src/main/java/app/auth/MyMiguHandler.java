package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.chargemigu.InvokeMyMigu;

/**
 * Reply of InvokeMyMigu's token check: request code 0 carries the reply, 9999 and 9998 are the
 * network and server errors of HttpTextTask.
 */
public final class MyMiguHandler extends Handler {
    private final InvokeMyMigu owner;

    public MyMiguHandler(InvokeMyMigu owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        InvokeMyMigu.getProgress(owner).dismissProgress();
        Context context = InvokeMyMigu.getContext(owner);
        if (msg.what == 0) {
            InvokeMyMigu.handleResponse(owner, String.valueOf(msg.obj));
        } else if (msg.what == 9999 || msg.what == 9998) {
            String code = msg.what == 9999 ? "net_error" : "system_error";
            if (InvokeMyMigu.getErrorCallBack(owner) == null) {
                Toast.makeText(context, SsoUtils.getStringId(context, code), Toast.LENGTH_SHORT).show();
            } else {
                InvokeMyMigu.getErrorCallBack(owner).handleErrorInfo(SsoUtils.toXmlRequest(
                        new ErrorInfo(String.valueOf(msg.what), context.getString(SsoUtils.getStringId(context, code)))));
            }
        }
    }
}
