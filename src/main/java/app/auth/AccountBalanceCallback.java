package app.auth;

import android.view.View;

import com.cmcc.migupaysdk.activity.MyMiGuActivity;

/**
 * Balance of MyMiGuActivity: total, usable and giftable Migu coins and the amount about to expire.
 */
public final class AccountBalanceCallback implements ChargeCallback {
    private final MyMiGuActivity activity;

    public AccountBalanceCallback(MyMiGuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBalance(Long total, Long usable, Long expiring, String expireTotal) {
        MyMiGuActivity.setTotalBalance(activity, total);
        MyMiGuActivity.setChargedTotal(activity, usable);
        MyMiGuActivity.setDonateTotal(activity, expiring);
        MyMiGuActivity.setBalanceText(activity, SsoUtils.formatInt(total.intValue()));
        MyMiGuActivity.getTotalMiguView(activity).setText(MyMiGuActivity.getBalanceText(activity));
        MyMiGuActivity.getChargedView(activity).setText(SsoUtils.formatInt(usable.intValue()));
        MyMiGuActivity.getDonateView(activity).setText(SsoUtils.formatInt(expiring.intValue()));
        MyMiGuActivity.setTipText(activity, expireTotal);
        boolean hasExpiring = expireTotal != null && !"".equals(expireTotal) && !"0".equals(expireTotal);
        MyMiGuActivity.getExpiredNumView(activity).setText(hasExpiring ? expireTotal : "0");
        MyMiGuActivity.getExpiredTipLayout(activity).setVisibility(hasExpiring ? View.VISIBLE : View.GONE);
        MyMiGuActivity.clearFirstLoad(activity);
        // then whether a pay password is set, for the key manage entry
        MyMiGuActivity.requestPayInfo(activity);
    }

    @Override
    public void onFailure() {
        SdkLog.error("查询咪咕币余额失败");
    }
}
