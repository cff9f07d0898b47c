/*
 * Plain holder of five public string fields, all unset initially.
 */
package cn.zendarel.miguhui.order;

public class MarketData {
	public String userid;
	public String type;
	public String contentid;
	public String programid;
	public String price;
}
