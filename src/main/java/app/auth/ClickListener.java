package app.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MiGuChargePayActivity;

/**
 * Clicks of the migu money charge screen: back asks whether to give up the charge; the pay button
 * sends the charge order to the pay server through the selected pay type (Alipay, WeChat pay or
 * CMCC); the credit card tip opens the card's page.
 */
public final class ClickListener implements View.OnClickListener {
    private final MiGuChargePayActivity activity;

    public ClickListener(MiGuChargePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context context = MiGuChargePayActivity.getActivityContext(activity);
        if (v.getId() == SsoUtils.getIdResId(context, "iv_title_back")) {
            MiGuChargePayActivity.showConfirmDialogOf(activity);
        } else if (v.getId() == SsoUtils.getIdResId(context, "bt_goToPay")) {
            String payType = MiGuChargePayActivity.getSelectedPayType(activity);
            String passId = MiGuChargePayActivity.getPassId(activity);
            String orderId = MiGuChargePayActivity.getOrderId(activity);
            String amount = String.valueOf(MiGuChargePayActivity.getChargeAmount(activity));
            int entranceType = MiGuChargePayActivity.getEntranceType(activity);
            BaseChargePay chargePay;
            if ("alipay".equals(payType)) {
                chargePay = MiGuChargePayActivity.setAlipayPayTask(activity,
                        new AlipayChargePay(context, passId, payType, orderId, amount, entranceType));
            } else if ("wechatpay".equals(payType)) {
                chargePay = MiGuChargePayActivity.setWechatPayTask(activity,
                        new WechatChargePay(context, passId, payType, orderId, amount, entranceType));
            } else if ("cmpay".equals(payType)) {
                chargePay = MiGuChargePayActivity.setCmccPayTask(activity,
                        new CMCCChargePay(context, passId, payType, orderId, amount, entranceType));
            } else {
                Toast.makeText(context, SsoUtils.getStringId(context, "app_choose_payment_method"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            chargePay.sendConfirm();
        } else if (v.getId() == SsoUtils.getIdResId(context, "iv_pufa")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(CreditCardLinkClickListener.CARD_URL));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, SsoUtils.getStringId(context, "open_pic_fail_and_check_ie"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
