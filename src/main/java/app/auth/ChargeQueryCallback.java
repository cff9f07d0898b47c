package app.auth;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * The balance queried again when the pay type screen comes back from a charge: logged with the
 * migu money charged, then applied as BalanceCallback does.
 */
public final class ChargeQueryCallback implements ChargeCallback {
    private final PayTypeActivity activity;
    private final long chargeMiguNum;

    public ChargeQueryCallback(PayTypeActivity activity, long chargeMiguNum) {
        this.activity = activity;
        this.chargeMiguNum = chargeMiguNum;
    }

    @Override
    public void onBalance(Long total, Long usable, Long expiring, String expireTotal) {
        SdkLog.debugTagged(PayTypeActivity.getTag(), "充值咪咕币：" + chargeMiguNum);
        new BalanceCallback(activity).onBalance(total, usable, expiring, expireTotal);
    }

    @Override
    public void onFailure() {
        new BalanceCallback(activity).onFailure();
    }
}
