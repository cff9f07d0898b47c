/*
 * Renders the header row of an order screen from a QueryOrderResult and updates an order-failure
 * hint as order results arrive. getView inflates the layout and delegates to updateView, which
 * fills in the name, type mark, icon, prices and notices, then calls validateShowSaleHint.
 * updateView stores the sale container, the sale hint and the failure hint views in fields.
 * validateShowSaleHint and the three listener callbacks act only through those fields, so they
 * change nothing until a view has been bound. The callbacks post their work through the Activity's
 * runOnUiThread, so they may be called from any thread.
 */
package cn.zendarel.miguhui.order.itemdata;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.QueryOrderResult;
import cn.zendarel.miguhui.order.datamodule.IHandleOrderResultListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MarkTextView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;

public class OrderHeaderItemData extends AbstractListItemData implements IHandleOrderResultListener {

	private Activity mContext;
	/**
	 * Set by updateView and read by validateShowSaleHint together with mSailContainer.
	 */
	private TextView mTextViewSaleHint;
	private QueryOrderResult mQueryOrder;
	private ViewGroup mSailContainer;
	private IViewDrawableLoader mLoader;
	/**
	 * Failure-hint view captured by updateView; the order callbacks show it, hide it and set its
	 * text.
	 */
	private TextView mOrderFailHintTv;

	public OrderHeaderItemData(Activity context, QueryOrderResult queryOrder, IViewDrawableLoader loader) {
		mContext = context;
		mQueryOrder = queryOrder;
		mLoader = loader;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflates without attaching to parent, then reuses updateView for binding so both paths
		// fill the view the same way.
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.migu_order_header_normal_item, parent, false);
		updateView(convertView, position, parent);
		return convertView;
	}

	/**
	 * Reveals the sale container with expanditem.errormsg only when a view is bound, retcode is
	 * not 1 and the message is non-empty. Otherwise the container stays GONE as updateView left
	 * it. For example, retcode 0 with a message shows it, while retcode 1 keeps it hidden.
	 */
	private void validateShowSaleHint() {
		if (mTextViewSaleHint != null && mQueryOrder != null && mQueryOrder.expanditem != null
				&& mQueryOrder.expanditem.retcode != 1
				&& !TextUtils.isEmpty(mQueryOrder.expanditem.errormsg)) {
			mSailContainer.setVisibility(View.VISIBLE);
			mTextViewSaleHint.setText(mQueryOrder.expanditem.errormsg);
		}
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// Binds nothing when the view, the query result or its iteminfo is null, leaving the
		// inflated layout as it is.
		if (view != null && mQueryOrder != null && mQueryOrder.iteminfo != null) {
			Item iteminfo = mQueryOrder.iteminfo;
			// sale relate info
			mSailContainer = (ViewGroup) view.findViewById(R.id.saleHint);
			// Hidden first so a reused view drops any earlier hint; validateShowSaleHint at the
			// end may show it again.
			mSailContainer.setVisibility(View.GONE);
			mTextViewSaleHint = (TextView) mSailContainer.findViewById(R.id.textviewSaleHint);

			ImageView imagelogo = (ImageView) view.findViewById(R.id.logo);
			MarkTextView markTextView = (MarkTextView) view.findViewById(R.id.image_type);
			TextView textViewName = (TextView) view.findViewById(R.id.name);
			textViewName.setText(iteminfo.name);
			// Type 12 gets a listen icon at the right of the name. setBounds is needed because
			// setCompoundDrawables draws with the drawable's current bounds. Other types clear the
			// drawables so a reused view loses the icon.
			if (12 == iteminfo.type) {
				textViewName.setCompoundDrawablePadding(Utils.dip2px(mContext, 10));
				textViewName.setGravity(Gravity.CENTER_HORIZONTAL);
				Drawable listenBook = mContext.getResources().getDrawable(R.drawable.ic_reading_listen);
				listenBook.setBounds(0, 0, listenBook.getMinimumWidth(), listenBook.getMinimumHeight());
				textViewName.setCompoundDrawables(null, null, listenBook, null);
			} else {
				textViewName.setCompoundDrawables(null, null, null, null);
			}
			TextView textViewType = (TextView) view.findViewById(R.id.type);
			TextView textViewDiscount = (TextView) view.findViewById(R.id.discount);
			TextView textViewMarketPrice = (TextView) view.findViewById(R.id.marketprice_text);
			textViewMarketPrice.setVisibility(View.GONE);
			ImageView imageViewDiscountLogo = (ImageView) view.findViewById(R.id.discount_logo);
			ViewGroup singlePanel = (ViewGroup) view.findViewById(R.id.singler_panel_mark);
			TextView marketPriceText1 = (TextView) singlePanel.findViewById(R.id.marketprice);
			// Both market-price views use the same id inside different panels, so each is looked
			// up within its own container.
			TextView marketPriceText2 = (TextView) view.findViewById(R.id.meal_panel_mark).findViewById(R.id.marketprice);
			ViewGroup priceContainer = (ViewGroup) view.findViewById(R.id.pricecontainter);
			TextView order_tip_tv = (TextView) view.findViewById(R.id.order_tip_tv);
			priceContainer.setVisibility(View.VISIBLE);
			view.findViewById(R.id.logo_container);
			mOrderFailHintTv = (TextView) view.findViewById(R.id.orderFailTv);
			// Only type 3 resizes the logo to a 64dp square; other types keep the layout's size.
			if (iteminfo.type == 3) {
				ViewGroup.LayoutParams lp = imagelogo.getLayoutParams();
				if (lp != null) {
					lp.width = Utils.dip2px(mContext, 64);
					lp.height = Utils.dip2px(mContext, 64);
					imagelogo.setLayoutParams(lp);
				}
			}
			TextView activityhint = (TextView) view.findViewById(R.id.activityhint);
			if (activityhint != null && mQueryOrder != null) {
				int reportflag = mQueryOrder.reportflag;
				// Codes 2, 3 and 4 produce a message. Code 1 and any other code give an empty
				// string, which hides the hint.
				if (!TextUtils.isEmpty(getReportFlagText(reportflag))) {
					activityhint.setText(getReportFlagText(reportflag));
					activityhint.setVisibility(View.VISIBLE);
				} else {
					activityhint.setVisibility(View.GONE);
				}
			}

			imagelogo.setVisibility(View.VISIBLE);
			Utils.displayNetworkImage(imagelogo, mLoader, R.drawable.img_default, iteminfo.iconurl, null);
			singlePanel.setVisibility(View.VISIBLE);

			// getTypeText has no case for 12, so type 12 gets the default label.
			textViewType.setText(getTypeText(iteminfo.type));

			if (markTextView != null) {
				markTextView.setVisibility(View.VISIBLE);
				TypeViewHelper.setMarkTextView(markTextView, getTypeText(iteminfo.type),
						getMarkTextColor(iteminfo.type));
			}
			float price = iteminfo.price;
			float originPrice = iteminfo.origprice;
			if (!TextUtils.isEmpty(iteminfo.slogan2)) {
				order_tip_tv.setVisibility(View.VISIBLE);
				order_tip_tv.setText(iteminfo.slogan2);
			} else {
				order_tip_tv.setVisibility(View.GONE);
			}
			// Market price shows only when origprice is positive, with two decimals and a ￥
			// prefix; 12.5 becomes ￥12.50. Both inner branches hide the discount text. Only when
			// price is not below origprice is the discount logo made INVISIBLE, which keeps its
			// space.
			if (originPrice > 0) {
				String strPriceOriginal = String.format("%.2f", originPrice);
				marketPriceText1.setText("￥" + strPriceOriginal);
				marketPriceText2.setText("￥" + strPriceOriginal);

				if (price < originPrice) {
					textViewDiscount.setVisibility(View.GONE);
				} else {
					textViewDiscount.setVisibility(View.GONE);
					imageViewDiscountLogo.setVisibility(View.INVISIBLE);
				}
			} else {
				// With no positive original price, the whole single panel and the discount views
				// are hidden.
				singlePanel.setVisibility(View.GONE);
				textViewDiscount.setVisibility(View.GONE);
				imageViewDiscountLogo.setVisibility(View.INVISIBLE);
			}
			TextView priceTextView = (TextView) view.findViewById(R.id.price);
			TextView priceholderTextView = (TextView) view.findViewById(R.id.priceholder);
			TextView pricefreeTextView = (TextView) view.findViewById(R.id.pricefree);
			// A positive price shows the formatted number (3.0 becomes 3.00) with its placeholder.
			// A zero price shows only the free label, and a negative price shows none of the three
			// views.
			if (price > 0) {
				String strPriceOriginal = String.format("%.2f", price);
				priceTextView.setVisibility(View.VISIBLE);
				priceholderTextView.setVisibility(View.VISIBLE);
				pricefreeTextView.setVisibility(View.GONE);
				priceTextView.setText(strPriceOriginal);
			} else {
				priceTextView.setVisibility(View.GONE);
				priceholderTextView.setVisibility(View.GONE);

				if (price == 0) {
					pricefreeTextView.setVisibility(View.VISIBLE);
				} else {
					pricefreeTextView.setVisibility(View.GONE);
				}
			}
			TextView ordernotifyTextView = (TextView) view.findViewById(R.id.ordernotify);
			if (!Utils.isEmpty(mQueryOrder.ordernotify)) {
				ordernotifyTextView.setVisibility(View.VISIBLE);
				ordernotifyTextView.setText(mQueryOrder.ordernotify);
			} else
				ordernotifyTextView.setVisibility(View.GONE);

			// Runs last because the sale container was hidden near the top of this method and this
			// call may show it again.
			validateShowSaleHint();
		}
	}

	/**
	 * Returns an empty string for 1 and for any code outside 2 to 4; updateView treats empty as no
	 * hint.
	 */
	private String getReportFlagText(int reportflag) {
		return reportflag == 1 ? "" : reportflag == 2 ? "您不符合参与活动条件！" : reportflag == 3 ? "本次订购无法获得返利！" : reportflag == 4 ? "同一部手机只能参与一次活动！"
				: "";

	}

	/**
	 * Returns a hex colour string without a leading '#' for TypeViewHelper.setMarkTextView. Types
	 * 1, 2 and any unknown type share the default green value.
	 */
	private String getMarkTextColor(int types) {
		String strDefault = "a6c661";
		switch (types) {
		case 1:
			strDefault = "a6c661";
			break;
		case 2:
			strDefault = "a6c661";
			break;
		case 3:
			strDefault = "fa4b8e";
			break;
		case 4:
			strDefault = "fa4b8e";
			break;
		case 5:
			strDefault = "8dc2d6";
			break;
		case 6:
			strDefault = "c5a96e";
			break;
		case 7:
			strDefault = "aa8dd6";
			break;
		case 8:
			strDefault = "aa8dd6";
			break;
		default:
			strDefault = "a6c661";
			break;
		}
		return strDefault;
	}

	/**
	 * Returns labels for types 1 to 9, where 3 and 4 share one label. Any other value, including
	 * 12, falls to the default label.
	 */
	private String getTypeText(int types) {
		String strDefault = "音乐";
		switch (types) {
		case 1:
			strDefault = "应用";
			break;
		case 2:
			strDefault = "游戏";
			break;
		case 3:
			strDefault = "音乐";
			break;
		case 4:
			strDefault = "音乐";
			break;
		case 5:
			strDefault = "图书";
			break;
		case 6:
			strDefault = "视频";
			break;
		case 7:
			strDefault = "动画";
			break;
		case 8:
			strDefault = "漫画";
			break;
		case 9:
			strDefault = "活动";
			break;
		default:
			strDefault = "其他";
			break;
		}
		return strDefault;
	}

	/**
	 * Maps a type to a drawable id. Types 3 and 4 keep the initial music icon, 12 shares the
	 * reading icon with 5, and 9 or any unknown type gives -1.
	 */
	private int getTypeIcon(int types) {
		int strDefault = R.drawable.ic_label_music;
		switch (types) {
		case 1:
			strDefault = R.drawable.ic_label_apps;
			break;
		case 2:
			strDefault = R.drawable.ic_label_game;
			break;
		case 3:
		case 4:
			break;
		case 5:
			strDefault = R.drawable.ic_label_reading;
			break;
		case 6:
			strDefault = R.drawable.ic_label_video;
			break;
		case 7:
			strDefault = R.drawable.ic_label_cartoon;
			break;
		case 8:
			strDefault = R.drawable.ic_label_cartoon;
			break;
		case 9:
			strDefault = -1;
			break;
		case 12:
			strDefault = R.drawable.ic_label_reading;
			break;
		default:
			strDefault = -1;
			break;
		}
		return strDefault;
	}

	@Override
	public void handleOrderSuccess(OrderResult orderResult) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOrderFailHintTv != null) {
					mOrderFailHintTv.setVisibility(View.GONE);
				}

			}
		});

	}

	@Override
	public void handleOrderFailure(final String errormsg) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOrderFailHintTv != null) {
					mOrderFailHintTv.setVisibility(View.VISIBLE);
					mOrderFailHintTv.setText(errormsg);
				}

			}
		});
	}

	@Override
	public void handleOrdering() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOrderFailHintTv != null) {
					mOrderFailHintTv.setVisibility(View.GONE);
				}

			}
		});
	}

}
