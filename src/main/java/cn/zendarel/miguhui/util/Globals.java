/*
 * Adds one string key, "useragent", to the library Globals constants.
 */
package cn.zendarel.miguhui.util;

public class Globals extends elmero.util.Globals{
	public static final String KEY_USERAGENT = "useragent";

}
