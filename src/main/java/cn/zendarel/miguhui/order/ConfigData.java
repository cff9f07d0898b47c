/*
 * Plain holder with public fields and one integer constant.
 */
package cn.zendarel.miguhui.order;

public class ConfigData {
	public static final int QueryAward_By_Authority = 0;
	public String bizid;
	public int querypos;
	public String queryurl;
	public int status;
}
