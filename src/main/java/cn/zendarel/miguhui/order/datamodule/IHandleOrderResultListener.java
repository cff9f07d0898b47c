/*
 * Callback interface for order progress: ordering started, success with an OrderResult, or failure
 * with a message.
 */
package cn.zendarel.miguhui.order.datamodule;

import cn.zendarel.miguhui.order.OrderResult;

public interface IHandleOrderResultListener {
	public void handleOrderSuccess(OrderResult orderResult);
	public void handleOrderFailure(String errorMessage);
	public void handleOrdering();
}
