package app.auth;

import android.content.Context;

import com.cmcc.migupaysdk.activity.MiGuChargePayActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

/** The CMCC (和包) pay row of the pay type screen and of the charge screen. */
public final class CmPayItemView extends PayItemView {

    public CmPayItemView(PayTypeActivity activity, Context context, int iconId, String name) {
        super(activity, context, iconId, name);
    }

    public CmPayItemView(MiGuChargePayActivity activity, Context context, int iconId, String name) {
        super(activity, context, iconId, name);
    }

    @Override
    protected String getPayType() {
        return "cmpay";
    }
}
