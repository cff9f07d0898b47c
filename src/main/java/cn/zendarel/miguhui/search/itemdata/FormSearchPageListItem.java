/*
 * Empty class with no fields or methods.
 */
package cn.zendarel.miguhui.search.itemdata;

public class FormSearchPageListItem {
	
}
