package app.auth;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.activity.MiGuChargePayActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * One pay type row of the pay type screen or of the migu money charge screen (icon, name,
 * discount, check). Tapping the row selects its pay type: on the pay type screen the other rows
 * and migu money are deselected, the screen's selected type is set and that type's discount
 * applied; on the charge screen the other rows are deselected and the row becomes the screen's
 * selected one. Subclasses name the type.
 */
public abstract class PayItemView implements View.OnClickListener {
    protected final PayTypeActivity activity;
    private final MiGuChargePayActivity chargeActivity;
    private final View view;
    private final TextView discountText;
    /** The row's tag (coupon mark); hidden unless the screen shows it. */
    public View tagView;
    private final View dividerView;

    protected PayItemView(PayTypeActivity activity, Context context, int iconId, String name) {
        this(activity, null, context, iconId, name);
    }

    protected PayItemView(MiGuChargePayActivity chargeActivity, Context context, int iconId, String name) {
        this(null, chargeActivity, context, iconId, name);
    }

    private PayItemView(PayTypeActivity activity, MiGuChargePayActivity chargeActivity, Context context,
                        int iconId, String name) {
        this.activity = activity;
        this.chargeActivity = chargeActivity;
        this.view = View.inflate(context, SsoUtils.getLayoutId(context, "migu_pay_item"), null);
        ((ImageView) view.findViewById(SsoUtils.getIdResId(context, "iv_pay_icon"))).setImageResource(iconId);
        ((TextView) view.findViewById(SsoUtils.getIdResId(context, "tv_pay_name"))).setText(name);
        this.discountText = (TextView) view.findViewById(SsoUtils.getIdResId(context, "tv_pay_discount"));
        this.tagView = view.findViewById(SsoUtils.getIdResId(context, "tv_pay_tag"));
        this.dividerView = view.findViewById(SsoUtils.getIdResId(context, "v_pay_divider"));
        view.setOnClickListener(this);
    }

    /** The value the screen's pay button switches on ("alipay", "phone"...). */
    protected abstract String getPayType();

    /** The name of this type in the cashier's discount list. */
    protected String getDiscountKey() {
        return getPayType();
    }

    public View getView() {
        return view;
    }

    public void setSelected(boolean selected) {
        view.setSelected(selected);
    }

    /** Shows or hides the discount; the rate is in tenths ("8.5"). */
    public void setDiscount(boolean show, String rate) {
        discountText.setText(rate);
        discountText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The charge screen's rows: whether the row's bottom divider shows (the last row has none). */
    public void setShowDivider(Boolean show) {
        dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void select() {
        if (chargeActivity != null) {
            for (PayItemView item : new PayItemView[] {MiGuChargePayActivity.getAliPayItem(chargeActivity),
                    MiGuChargePayActivity.getWechatPayItem(chargeActivity), MiGuChargePayActivity.getCmPayItem(chargeActivity)}) {
                if (item != null) {
                    item.setSelected(false);
                }
            }
            setSelected(true);
            MiGuChargePayActivity.setSelectedPayItem(chargeActivity, this);
            MiGuChargePayActivity.setSelectedPayType(chargeActivity, getPayType());
            return;
        }
        PayTypeActivity.hideMiguMoneyPayFor(activity);
        setSelected(true);
        PayTypeActivity.setSelectedPayType(activity, getPayType());
        PayTypeActivity.updateDiscount(activity, getDiscountKey());
    }

    @Override
    public void onClick(View v) {
        select();
    }
}
