/*
 * Base for search-box suggestion items: getView returns null and updateView does nothing, so
 * subclasses only supply convertToString, the text given to the suggestion.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.view.View;
import android.view.ViewGroup;

import elmero.uiframe.item.AbstractListItemData;

/**
 * 
 * 类描述：搜索框内的提示词
 */
public abstract class AutoCompleteListItemData extends AbstractListItemData {
	@Override
	public View getView(int position, ViewGroup parent) {
		return null;
	}
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		
	}
	/**
	 * 将自己进行转换给提示词
	 */
	public abstract CharSequence convertToString();
}
