package cn.zendarel.miguhui.pay;

import android.content.Context;
import android.text.TextUtils;

import app.auth.BalanceQuery;
import app.auth.ChargeCallback;
import app.auth.SsoUtils;

import com.cmcc.migupaysdk.bean.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elmero.util.AspLog;

/**
 * The app's side of the Migu pay SDK: the pay address, sign key and notify address from the
 * app's Config, the pay XML of an order, and the user's Migu-coin balance, kept here and handed
 * to the listeners registered for its changes.
 */
public class Pay3rdHelper {
    private static final String TAG = "Pay3rdHelper";

    /** True once a balance query has answered. */
    public static boolean HasLoadMiguBiSuccess = false;

    private static String sPayUrl;
    private static String sVerifySign;
    private static String sNotifyUrl;
    private static int sMiguBiCount = -1;
    private static final List<IHandleMiguBiChangeListener> sListeners =
            new CopyOnWriteArrayList<IHandleMiguBiChangeListener>();

    public static void initMiguPayParams(String payUrl, String verifySign, String notifyUrl) {
        sPayUrl = payUrl;
        sVerifySign = verifySign;
        sNotifyUrl = notifyUrl;
    }

    /** The pay address of the app's Config, else the pay SDK's own. */
    public static String getMiguPayUrlHost(Context context) {
        return TextUtils.isEmpty(sPayUrl) ? SsoUtils.getUrlHost(context) : sPayUrl;
    }

    /** The pay XML of an order, with the notify address and signed with the Config's key. */
    public static String CreateSendParameter(Context context, PayRequestParams params) throws Exception {
        params.setNotifyUrl(sNotifyUrl);
        params.setSign(null);
        params.setSign(SsoUtils.signParams(SsoUtils.beanToMap(params), sVerifySign));
        return SsoUtils.toXmlRequest(params);
    }

    public static boolean IsPaySuccess(String resultCode) {
        return Constants.CODE_SUCCESS.equals(resultCode);
    }

    /** The last balance known, or -1 before any. */
    public static int getMiguBiCount() {
        return sMiguBiCount;
    }

    public static void registerMiguBiChangeListener(IHandleMiguBiChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterMiguBiChangeListener(IHandleMiguBiChangeListener listener) {
        sListeners.remove(listener);
    }

    /** Asks the pay SDK for the user's usable balance; the listener may be null. */
    public static void QueryMiguBiCount(Context context, String passid,
            final IHandleMiguQueryResultListener listener) {
        if (TextUtils.isEmpty(passid)) {
            if (listener != null) {
                listener.handleQueryFailure("not logged in");
            }
            return;
        }
        new BalanceQuery(context, passid).query(new ChargeCallback() {
            @Override
            public void onBalance(Long total, Long usable, Long expiring, String expireTotal) {
                int count = usable == null ? 0 : usable.intValue();
                HasLoadMiguBiSuccess = true;
                boolean changed = count != sMiguBiCount;
                sMiguBiCount = count;
                if (changed) {
                    for (IHandleMiguBiChangeListener l : sListeners) {
                        l.handleMiguBiChange(count);
                    }
                }
                if (listener != null) {
                    listener.handleQuerySuccess(count);
                }
            }

            @Override
            public void onFailure() {
                AspLog.w(TAG, "balance query failed");
                if (listener != null) {
                    listener.handleQueryFailure("query failed");
                }
            }
        });
    }
}
