/*
 * Plain key and value string pair with public fields.
 */
package cn.zendarel.miguhui.order;

public class KV {
	public String key;
	public String value;
}
