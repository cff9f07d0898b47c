/*
 * Callback interface that hands the SaleData of a clicked sale item.
 */
package cn.zendarel.miguhui.order.datamodule;

import cn.zendarel.miguhui.push.SaleData;

public interface IHandleSaleClickListener {
	public void handleSaleClick(SaleData sailData);
}
