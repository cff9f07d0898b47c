/*
 * Callback interface through which a click on a payment mode delivers that mode's PayModeInfo.
 */
package cn.zendarel.miguhui.order.datamodule;

public interface IHandleOrderPayModeClickListener {
	public void HandleOrderPayModeClick(PayModeInfo payModeInfo);
}
