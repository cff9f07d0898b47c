/*
 * Supplies a placeholder row whose only content is a promotion text, given as a string resource
 * id. equals treats two rows as equal when they carry the same id.
 */
package cn.zendarel.reader.dataitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.reader.R;

import elmero.uiframe.item.AbstractListItemData;

public class ReaderEmptyItemData extends AbstractListItemData {
	private LayoutInflater inflater;
	
	private int promotionTextId;
	
	public ReaderEmptyItemData(Context context, int promotionTextId) {
		this.promotionTextId = promotionTextId;
		// The inflater is taken once here, so getView can inflate without holding on to the
		// Context.
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = inflater.inflate(R.layout.reader_emptypromotion_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// Clears any click listener on the row's root view, so tapping the placeholder triggers no
		// action.
		view.setOnClickListener(null);
		
		TextView tv = (TextView)view.findViewById(R.id.promotiontext);
		tv.setText(promotionTextId);
	}
	
	@Override
	public boolean equals(Object object) {
		boolean eq = (this == object);
		if (!eq && (object != null && getClass().equals(object.getClass())))
		{
			eq = (promotionTextId == ((ReaderEmptyItemData)object).promotionTextId);
		}
		
		return eq;
	}	
}
