/*
 * Return code and message for a sale; OrderHeaderItemData shows the message whenever retcode is
 * not 1.
 */
package cn.zendarel.miguhui.order.datamodule;

public class SaleExpandItem {
	public int retcode;
	public String errormsg;
}
