package app.auth;

import com.cmcc.migupaysdk.interfaces.MiguPayCallBack;

/**
 * Holds the host's MiguPayCallBack of the current payment, from ConfirmPay.goToPay until the
 * pay type screen reports the result.
 */
public final class PayCallBackHolder {
    private static final PayCallBackHolder INSTANCE = new PayCallBackHolder();

    public MiguPayCallBack miguPayCallBack;

    public static PayCallBackHolder getInstance() {
        return INSTANCE;
    }
}
