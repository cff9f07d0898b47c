/*
 * Order-authentication factory for promotional sales. It queries through the item's saleorderurl
 * and verifies through its orderurl. A free order skips the base submission, and the list it
 * builds holds a header followed by the pay-mode choices. Net-error requests tagged with one
 * specific requestid are intercepted.
 */
package cn.zendarel.miguhui.order.datafactory;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.QueryOrderResult;
import cn.zendarel.miguhui.order.datamodule.PayModeInfo;
import cn.zendarel.miguhui.order.itemdata.OrderHeaderItemData;
import cn.zendarel.miguhui.order.itemdata.OrderPayModeItemData;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.Collection;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.ToastUtil;

/**
 *  促销订购
 */
public class SalePromotionOrderAuthenDataFactory extends BaseOrderAuthenDataFactory {

	public SalePromotionOrderAuthenDataFactory(Activity callerActivity) {
		super(callerActivity);
	}

	public SalePromotionOrderAuthenDataFactory(Activity callerActivity,
			Collection idArray) {
		super(callerActivity, idArray);
	}

	
	
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// Set after super.onActivityCreate returns, so it replaces any value the base setup
		// assigned.
		ordertype = 2;
	}

	/**
	 * Needs a loaded query result: it is false when mQueryOrderResult, its expanditem or its
	 * iteminfo is null, and true only for expanditem.retcode 1 with an iteminfo.price of 0.
	 */
	private boolean isZeroOrder(){
		boolean ret = false;
		if(mQueryOrderResult != null && mQueryOrderResult.expanditem != null && mQueryOrderResult.expanditem.retcode == 1){
			if(mQueryOrderResult.iteminfo != null && mQueryOrderResult.iteminfo.price == 0){
				ret = true;
			}	
		}
		return ret;
	}
	
	@Override
	public void submitOrder(PayModeInfo modeInfo) {
		// A free order shows a toast and closes the activity without calling the base submission.
		if(isZeroOrder()){
			ToastUtil.showToast(mCallerActivity, "订购成功");
			mCallerActivity.finish();
		}else{
			super.submitOrder(modeInfo);
		}
		
	}
	@Override
	public String OnGetQueryOrderUrl(Item inItem) {
		if (null == inItem)
			return "";
		if(!TextUtils.isEmpty(inItem.saleorderurl)){
			return inItem.saleorderurl;
		}
		return "";
	}

	@Override
	public String OnGetVerifyOrderUrl(Item inItem) {

		if (null == inItem)
			return "";

		if (!TextUtils.isEmpty(inItem.orderurl)) {
			String sUrl = inItem.orderurl;
			
			
			// Prefers the URL from getLastPlayCharpterUrl, but only when Utils.isHttpUrl accepts
			// it; otherwise the plain orderurl is returned.
			String url = getLastPlayCharpterUrl(sUrl);
			
			if(Utils.isHttpUrl(url)){
				return url;
			}
			 
			return sUrl;
		}

		return "";
	}
	
	
	/**
	 * True only for URLs whose requestid query parameter equals panic_buy_discount_v1, ignoring
	 * case; for example, a URL ending in ?requestid=PANIC_BUY_DISCOUNT_V1 is intercepted, while an
	 * empty or null url is not.
	 */
	protected boolean OnInteceptNetErrorRequest(String url){
		boolean intecept = false;
		if(!TextUtils.isEmpty(url)){
			String id = Uri.parse(url).getQueryParameter("requestid");
			if("panic_buy_discount_v1".equalsIgnoreCase(id)){
				intecept = true;
			}
		}
		return intecept;
	}

	@Override
	protected void OnCreateOrderListItemDatas(
			ArrayList<AbstractListItemData> pChrildDataList, QueryOrderResult inData) {

		if (null == pChrildDataList)
			return;

		// The header is added before the pay-mode item, which fixes their order in the list.
		pChrildDataList.add(new OrderHeaderItemData(mCallerActivity, inData,
				mDrawableLoader));

		pChrildDataList.add(new OrderPayModeItemData(mCallerActivity, this,
				getPayModes()));
	}
	
	@Override
	public void handleOrderSuccess(OrderResult result) {
		
		// The free-order toast needs retcode 1, a zero order and success(); the base handler runs
		// in every case.
		if(result != null && result.retcode == 1){
			if(isZeroOrder() && result.success()){
				ToastUtil.showToast(mCallerActivity, "0元订购成功！");
			}
		}
		super.handleOrderSuccess(result);
	}
}
