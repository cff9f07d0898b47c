package app.auth;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * One pay type row of the pay type screen (icon, name, discount, check). Tapping the row selects
 * its pay type: the other rows and migu money are deselected, the screen's selected type is set
 * and that type's discount applied. Subclasses name the type.
 */
public abstract class PayItemView implements View.OnClickListener {
    protected final PayTypeActivity activity;
    private final View view;
    private final TextView discountText;
    /** The row's tag (coupon mark); hidden unless the screen shows it. */
    public View tagView;

    protected PayItemView(PayTypeActivity activity, Context context, int iconId, String name) {
        this.activity = activity;
        this.view = View.inflate(context, SsoUtils.getLayoutId(context, "migu_pay_item"), null);
        ((ImageView) view.findViewById(SsoUtils.getIdResId(context, "iv_pay_icon"))).setImageResource(iconId);
        ((TextView) view.findViewById(SsoUtils.getIdResId(context, "tv_pay_name"))).setText(name);
        this.discountText = (TextView) view.findViewById(SsoUtils.getIdResId(context, "tv_pay_discount"));
        this.tagView = view.findViewById(SsoUtils.getIdResId(context, "tv_pay_tag"));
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

    public void select() {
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
