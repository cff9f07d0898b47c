package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a payment's result back to the screen that started the pay (the context ConfirmPay was
 * made with): an Intent to that screen's own class with extra "payresult" (the result's code,
 * "200" on success), reaching it through onNewIntent.
 */
public final class PayResultNotifier {
    private static final PayResultNotifier INSTANCE = new PayResultNotifier();

    private static Context caller;

    public static PayResultNotifier init() {
        return INSTANCE;
    }

    /** The screen that starts a pay; ConfirmPay sets it. */
    public static void setCaller(Context context) {
        caller = context;
    }

    public static void sendResult(Context context, OrderResult result) {
        Context target = caller;
        if (!(target instanceof Activity) || result == null) {
            return;
        }
        Intent intent = new Intent(target, target.getClass());
        intent.putExtra("payresult", result.getCode());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        target.startActivity(intent);
    }
}
