/*
 * Holds two public static final values, an SDK key string and a group number.
 */
package cn.zendarel.miguhui.config;

public class QPlusConstants {
	
	// *******************************群+SDK使用常量********************************************* //
	public static final String ApiKey = "YOUR_QPLUS_API_KEY"; // SDK所需，请不要随便更改
    public static final int    GroupID = 291; // 群组ID，请不要随便修改
}
