/*
 * Placeholder row that shows a message and, when configured, an image, taken from an error-page
 * layout. The layout's refresh and error-code views are hidden on every bind.
 */
package elmero.uiframe.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elmero.uiframe.R;

public class NoMatchListItemData extends AbstractListItemData {

	/**
	 * -1 marks an unset resource id for both text and image.
	 */
	private int textResId = -1;

	private int imageResId;

	private Context context;
	
	public NoMatchListItemData(Context context) {
		this(context, -1, -1);
	}
	
	public NoMatchListItemData(Context context, int textResId, int imageResId) {
		this.context = context;
		this.imageResId = imageResId;
		this.textResId = textResId;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// The context must be an Activity for this cast; with a null root, the layout's own root
		// layout params are not resolved against parent.
		View view = ((Activity) context).getLayoutInflater().inflate(
		        R.layout.uif_errorpage_layout1, null);

		// view本身只作为显示,不能点击,不能选中
		view.setOnClickListener(null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View v, int position, ViewGroup parent) {
		TextView textView = (TextView) v.findViewById(R.id.errmsg);
		
		// Custom content is used only when both ids are set: (textId, -1) gives isInit false, so
		// the default message is shown and the image is left as inflated.
		boolean isInit = textResId != -1 && imageResId != -1;

		/** 默认走这条线 **/
		if(!isInit || v instanceof TextView){
			textView.setText(context.getString(R.string.nomatchdata));
		}else{
			
			if(textResId != -1){
				textView.setText(textResId);
			}
			
			ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
			
			if(imageResId != -1){
				imageView.setImageResource(imageResId);
			}else{
				imageView.setVisibility(View.GONE);
			}
		}

		
		// These are hidden whichever branch ran above.
		View refreshView = v.findViewById(R.id.refresh);
		if (refreshView != null) {
			refreshView.setVisibility(View.GONE);
		}

		View errcodeView = v.findViewById(R.id.errcode);
		if (errcodeView != null) {
			errcodeView.setVisibility(View.GONE);
		}
	}
}
