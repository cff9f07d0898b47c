/*
 * Builds the Intent that opens MyOrderAutherActivity for an item. It sets the theme, title bar,
 * title text and content factory class through IntentUtil, and attaches the optional success and
 * failure PendingIntents.
 */
package cn.zendarel.miguhui.order.datafactory;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.widget.NormalTitleBar;

public class OrderAutherDelegate {

	/**
	 * Extra keys for the PendingIntents; each extra is set only when its PendingIntent is
	 * non-null.
	 */
	public static final String KEY_ORDERSUCC_INTENT = "order.succ";
	public static final String KEY_ORDERFAIL_INTENT = "order.fail";
	public static Intent getLaunchMeIntent(Context context,Item item,PendingIntent ordersucc ,PendingIntent orderfail){
		Intent intent = new Intent();
		intent.setClass(context,MyOrderAutherActivity.class);
		IntentUtil.setDataFrom(intent, 0);
		IntentUtil.setTheme(intent, android.R.style.Theme_Translucent);
		IntentUtil.setTitleBarClass(intent, NormalTitleBar.class);
		IntentUtil.setListIndLoadingFillType(intent, 0);
		IntentUtil.setTitleText(intent, "订购");
		// With a null item, no content URL, factory class or goods item is set.
		if (null != item) {
			IntentUtil.setContentUrl(intent, item.orderurl);
			// The promotion factory is chosen only when saleorderurl is non-empty and the item
			// type passes validateSaleContentType; otherwise BaseOrderAuthenDataFactory is used.
			if(!TextUtils.isEmpty(item.saleorderurl) && SalesPromotionController.validateSaleContentType(item.type)){ //促销
				IntentUtil.setContentFactoryClass(intent, SalePromotionOrderAuthenDataFactory.class.getName());
			}else{
				IntentUtil.setContentFactoryClass(intent, BaseOrderAuthenDataFactory.class.getName());
			}
			IntentUtil.setGoodsItem(intent, item);
		}
		if(ordersucc != null){
			intent.putExtra(KEY_ORDERSUCC_INTENT, ordersucc);
		}
		if(orderfail != null){
			intent.putExtra(KEY_ORDERFAIL_INTENT, orderfail);
		}
		return intent;
	}
}
