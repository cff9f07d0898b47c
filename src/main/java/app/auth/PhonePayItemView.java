package app.auth;

import android.content.Context;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * The phone bill row of the pay type screen: the pay button knows it as "phone", the cashier's
 * list and discounts as "phonepay".
 */
public final class PhonePayItemView extends PayItemView {

    public PhonePayItemView(PayTypeActivity activity, Context context, int iconId, String name) {
        super(activity, context, iconId, name);
    }

    @Override
    protected String getPayType() {
        return "phone";
    }

    @Override
    protected String getDiscountKey() {
        return "phonepay";
    }
}
