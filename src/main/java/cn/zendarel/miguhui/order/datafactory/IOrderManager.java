/*
 * Contract for turning a chosen pay mode into an order submission.
 */
package cn.zendarel.miguhui.order.datafactory;

import cn.zendarel.miguhui.order.datamodule.PayModeInfo;

public interface IOrderManager {
	public void submitOrder(PayModeInfo modeInfo);
}
