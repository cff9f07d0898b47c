package app.auth;

import android.content.Context;

import com.cmcc.migupaysdk.activity.MiGuChargePayActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

/** The Alipay row of the pay type screen and of the charge screen. */
public final class AlipayItemView extends PayItemView {

    public AlipayItemView(PayTypeActivity activity, Context context, int iconId, String name) {
        super(activity, context, iconId, name);
    }

    public AlipayItemView(MiGuChargePayActivity activity, Context context, int iconId, String name) {
        super(activity, context, iconId, name);
    }

    @Override
    protected String getPayType() {
        return "alipay";
    }
}
