package app.auth;

import android.content.Context;
import android.os.Handler;

import cn.zendarel.miguhui.pay.PayRequestParams;

/**
 * A payment in Migu coins confirmed with the pay password (md5); MoneyPayResultHandler takes the
 * reply of /pay/confirm/migu.html.
 */
final class MiguMoneyPayConfirm {
    final Context context;
    final PayRequestParams payRequest;
    final PayAskResponse payAskResponse;
    final String password;
    final Handler responseHandler;

    MiguMoneyPayConfirm(Context context, PayRequestParams payRequest, PayAskResponse payAskResponse, String password) {
        this.context = context;
        this.payRequest = payRequest;
        this.payAskResponse = payAskResponse;
        this.password = password;
        this.responseHandler = new MoneyPayResultHandler(this);
    }
}
