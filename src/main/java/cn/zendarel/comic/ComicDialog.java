/*
 * Two-button modal dialog whose title, message and click handlers come from the constructor.
 * onCreate inflates the layout, sizes it to nearly the screen width and wires up the handlers.
 * Touches outside, the back key and the menu key are all ignored, so only the buttons' own
 * listeners can act on the dialog.
 */
package cn.zendarel.comic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ComicDialog extends Dialog{
	
	public static final String TAG = "CartoonDialog";
	
	private View.OnClickListener negativeListener;
	
	private View.OnClickListener positiveListener;

	private String title;

	private String message;

	private Context context;
	
	public ComicDialog(Context context, String title,
			String message,View.OnClickListener positiveListener,View.OnClickListener negativeListener) {
		super(context, R.style.cartoondialog);
		this.context = context;
		this.title = title;
		this.message = message;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
	}
	
	@Override
	 protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    
	    View view = LinearLayout.inflate(context, R.layout.cartoon_dialog, null);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		setCanceledOnTouchOutside(false);
		// The width is the screen width minus 20 pixels, and the height wraps the content.
		setContentView(view, new LinearLayout.LayoutParams(screenWidth-20, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView tvTitle = (TextView) this.findViewById(R.id.title);
		// Null or empty text leaves whatever the layout already shows.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		TextView tvDetail = (TextView) this.findViewById(R.id.msg);
		if (!TextUtils.isEmpty(message)) {
			tvDetail.setText(message);
		}
		Button buttonOne = (Button) this.findViewById(R.id.btn_one);
		buttonOne.setOnClickListener(positiveListener);
		Button buttonTwo = (Button) this.findViewById(R.id.btn_two);
		buttonTwo.setOnClickListener(negativeListener);

	  }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning false for the first press and for the release of the back or menu key keeps
		// those keys from cancelling the dialog. Repeated down events still go to the default
		// handling.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK||event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				&&(((event.getAction() == KeyEvent.ACTION_DOWN &&  event.getRepeatCount() ==0)||event.getAction() == KeyEvent.ACTION_UP))){
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
