/*
 * Builds two text views in code: the discount price in orange on the left, and the original price
 * struck through in grey to its right, both centred vertically. Each setter formats a non-negative
 * price with a yuan sign and hides its view for a negative value.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.util.Utils;

public class DiscountWidget extends RelativeLayout {
	private TextView mTextViewDiscountPirce;
	private TextView mTextViewOriginalPrice;

	public DiscountWidget(Context context) {
		super(context);
		init();
	}

	public DiscountWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		RelativeLayout.LayoutParams layoutParams1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.rightMargin = Utils.dip2px(getContext(), 8);
		layoutParams1.addRule(CENTER_VERTICAL);

		mTextViewDiscountPirce = new TextView(getContext());
		mTextViewDiscountPirce.setTextSize(15);
		// RIGHT_OF in layoutParams2 refers to this id, so it must stay unique among this layout's
		// children for the original price to be placed beside it.
		mTextViewDiscountPirce.setId(1);
		mTextViewDiscountPirce.setTextColor(Color.parseColor("#f97b38"));
		mTextViewDiscountPirce.setLayoutParams(layoutParams1);

		RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(CENTER_VERTICAL);
		layoutParams2.addRule(RIGHT_OF, 1);

		mTextViewOriginalPrice = new TextView(getContext());
		// setFlags replaces all paint flags, so this text paint carries only strike-through.
		mTextViewOriginalPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		mTextViewOriginalPrice.setTextSize(14);
		mTextViewOriginalPrice.setTextColor(Color.parseColor("#cccccc"));
		mTextViewOriginalPrice.setLayoutParams(layoutParams2);

		addView(mTextViewDiscountPirce);
		addView(mTextViewOriginalPrice);
	}

	/**
	 * A negative price hides the view; a later non-negative price sets the text but does not
	 * change visibility. For example, 12.5 shows ¥12.5, and 10 shows ¥10.0 because String.valueOf
	 * of a double keeps a decimal.
	 */
	public void setOriginPrice(double price) {
		if (mTextViewOriginalPrice != null) {
			if (price >= 0) {
				mTextViewOriginalPrice.setText("¥" + String.valueOf(price));
			} else {
				mTextViewOriginalPrice.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Follows the same rules as setOriginPrice, applied to the discount view.
	 */
	public void setDiscountPrice(double discountPrice) {
		if (mTextViewDiscountPirce != null) {
			if (discountPrice >= 0) {
				mTextViewDiscountPirce.setText("¥"
						+ String.valueOf(discountPrice));
			} else {
				mTextViewDiscountPirce.setVisibility(View.GONE);
			}
		}
	}
}
