/*
 * One information tab: its display name, numeric type and icon URL.
 */
package cn.zendarel.miguhui.information.datamodule;

public class InfoTab {
	public String InfoTabName;
	public int InfoTabType;
	public String InfoIconUrl;

}
