/*
 * Abstract popup-menu entry showing a fixed text and icon. It inflates the menu item layout with
 * an inflater taken from Utils.getRootActivity, lets the base class bind first, then sets the
 * label and image.
 */
package elmero.uiframe.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elmero.uiframe.R;
import elmero.util.Utils;

/**
 * 公共的菜单项
 * 
 */
public abstract class NormalMenuItemData extends BaseMenuItemData {
	private Activity activity;
	private LayoutInflater inflater;
	private String text;
	private int imageResId;
	
	public NormalMenuItemData(Activity activity,String text,int imageResId){
		this.activity = activity;
		this.text = text;
		this.imageResId = imageResId;
		// Built once here and reused by every getView call.
		this.inflater = LayoutInflater.from(Utils.getRootActivity(activity));
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflated without a parent, so the layout's root layout params are not applied against
		// parent.
		View popMenuItemView = inflater.inflate(R.layout.uif_menu_popwin_item, null);
		updateView(popMenuItemView,position, parent);
		return popMenuItemView;
	}
	
	@Override
	public void updateView(View v, int position, ViewGroup parent) {
		// Base binding runs first, so the text and icon set below are applied after it.
		super.updateView(v, position, parent);
		TextView popmenuText = (TextView) v.findViewById(R.id.popmenu_textview);
		ImageView popmenuImage = (ImageView)v.findViewById(R.id.popmenu_imageview);
		popmenuText.setText(text);
		popmenuImage.setImageResource(imageResId);
	}
}
