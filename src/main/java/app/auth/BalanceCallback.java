/*
 * Turns the result of a balance query into the pay type screen's usable balance. On success it
 * picks which returned amount is spendable, stores whether that amount covers the amount to pay,
 * and refreshes the prices; a failure is only logged.
 */
package app.auth;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * 支付类型界面，余额回调接口
 */
public final class BalanceCallback implements ChargeCallback {

    /**
     * 支付类型页面
     */
    private PayTypeActivity activity;

    public BalanceCallback(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        SdkLog.debugTagged(PayTypeActivity.getTag(), "查询咪咕币余额信息失败");
    }

    @Override
    public void onBalance(Long migubi, Long remainingAmount, Long freezeAmount, String gold) {
        // A marketing flag of "1" counts the remaining amount as spendable, and any other value
        // counts the first balance argument.
        if ("1".equals(PayTypeActivity.getPayRequestParams(this.activity).getIsMarketing())) {
            PayTypeActivity.setCanUseCount(this.activity, remainingAmount);
        } else {
            PayTypeActivity.setCanUseCount(this.activity, migubi);
        }
        PayTypeActivity.setEnoughBalance(this.activity,
                (PayTypeActivity.getCanUseCount(this.activity) >= PayTypeActivity.getToUseCount(this.activity))
                        ? true : false);
        PayTypeActivity.refreshPricesOf(this.activity);
    }

}
