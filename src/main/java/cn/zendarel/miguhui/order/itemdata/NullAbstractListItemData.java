/*
 * List item that shows nothing. getView builds a new empty View from the stored context on every
 * call, and updateView leaves any view unchanged.
 */
package cn.zendarel.miguhui.order.itemdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import elmero.uiframe.item.AbstractListItemData;

public class NullAbstractListItemData extends AbstractListItemData {

	private Context mContext;
	private View mViewBlank;

	public NullAbstractListItemData(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		mViewBlank = new View(mContext);
		return mViewBlank;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
	}
}
