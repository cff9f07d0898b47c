package app.auth;

import android.content.Context;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/** The WeChat pay row of the pay type screen. */
public final class WechatPayItemView extends PayItemView {

    public WechatPayItemView(PayTypeActivity activity, Context context, int iconId, String name) {
        super(activity, context, iconId, name);
    }

    @Override
    protected String getPayType() {
        return "wechatpay";
    }
}
