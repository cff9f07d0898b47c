package app.auth;

import android.content.Context;

import com.cmcc.migupaysdk.activity.MiGuChargePayActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

/** The WeChat pay row of the pay type screen and of the charge screen. */
public final class WechatPayItemView extends PayItemView {

    public WechatPayItemView(PayTypeActivity activity, Context context, int iconId, String name) {
        super(activity, context, iconId, name);
    }

    public WechatPayItemView(MiGuChargePayActivity activity, Context context, int iconId, String name) {
        super(activity, context, iconId, name);
    }

    @Override
    protected String getPayType() {
        return "wechatpay";
    }
}
