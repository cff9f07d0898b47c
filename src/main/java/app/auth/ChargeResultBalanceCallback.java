package app.auth;

import com.cmcc.migupaysdk.activity.MiGuChargePayResultActivity;

/**
 * Balance shown on the charge result screen: total, usable and giftable Migu coins.
 */
public final class ChargeResultBalanceCallback implements ChargeCallback {
    private final MiGuChargePayResultActivity activity;

    public ChargeResultBalanceCallback(MiGuChargePayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBalance(Long total, Long usable, Long expiring, String expireTotal) {
        MiGuChargePayResultActivity.setBalanceMigu(activity, total);
        MiGuChargePayResultActivity.setChargedMigu(activity, usable);
        MiGuChargePayResultActivity.setSendMigu(activity, expiring);
        MiGuChargePayResultActivity.getAccountAvailableView(activity).setText(SsoUtils.formatInt(total.intValue()));
        MiGuChargePayResultActivity.getAccountAvailableChargeView(activity).setText(SsoUtils.formatInt(usable.intValue()));
        MiGuChargePayResultActivity.getAccountAvailableSendView(activity).setText(SsoUtils.formatInt(expiring.intValue()));
    }

    @Override
    public void onFailure() {
        SdkLog.error("查询咪咕币余额失败");
    }
}
