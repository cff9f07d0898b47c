/*
 * Plain holder for one payment mode's code, name, description text and icon id.
 */
package cn.zendarel.miguhui.order.datamodule;

public class PayModeInfo {
	public int PayMode;
	public String PayName;
	public String PayInstrunction;
	public int PayIcon;
}
