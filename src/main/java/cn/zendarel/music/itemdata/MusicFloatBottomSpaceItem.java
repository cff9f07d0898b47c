/*
 * Renders a spacer row from music_float_windown_space_item_layout and paints its
 * music_float_window_view with a stored colour, which stays transparent unless
 * setViewBackgroundColor is called before the row is bound.
 */
package cn.zendarel.music.itemdata;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;

public class MusicFloatBottomSpaceItem extends AbstractListItemData {

	int color = Color.TRANSPARENT;
	Context mContext;
	public MusicFloatBottomSpaceItem(Context context) {

		this.mContext = context;
	
	}

	@Override
	public View getView(int position, ViewGroup parent) {
	
		// Inflated with no parent, so the root's layout_ attributes from the XML are not turned
		// into layout params here.
		View view = LayoutInflater.from(mContext).inflate(R.layout.music_float_windown_space_item_layout, null);
		updateView(view, position, parent);
		return view;
	}

	
	@Override
	public void updateView(View contentView, int position, ViewGroup parent) {
		View view = contentView.findViewById(R.id.music_float_window_view);
		if(color == Color.TRANSPARENT){
			
			view.setBackgroundColor(Color.TRANSPARENT);
		
		}else{
			view.setBackgroundColor(color);
		
		}
	}

	/**
	 * Takes effect at the next updateView; a view that is already bound keeps its old colour.
	 */
	public void setViewBackgroundColor(int color){
		
		this.color = color ;
	}
	
}
