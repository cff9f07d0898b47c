/*
 * Holds a recommendation result: a large picture URL, a title and entries.
 */
package cn.zendarel.miguhui.customization.datamodule;

/**
 * @function: 专栏推荐的实体类 .
 */
public class CustomizationInfo {
	public Object mObject;
	
	public String bigpicurl;
	public String title;
	public CustomizationItem[] items;
}
