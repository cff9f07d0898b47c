/*
 * Holds an image view and a text view for reuse in a list item.
 */
package app.auth;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder。
 */
public final class ItemViewHolder {
	public ImageView imageView = null;
	
	public TextView textView = null;
}
