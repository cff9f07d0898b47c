/*
 * A RelativeLayout that forces itself square after layout. Each constructor registers a
 * global-layout listener, and whenever the measured sides differ, the listener sets both
 * layout-param sizes to the measured width, which requests another layout.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SqureRelativeLayout extends RelativeLayout{

	public SqureRelativeLayout(Context context) {
		super(context);
		makeSquare();
	}
	
	public SqureRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		makeSquare();
	}
	
	public SqureRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		makeSquare();
	}
	
	
	private void makeSquare(){
		final SqureRelativeLayout squareLayout = this;
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout(){
				// Width wins, so a 400 by 300 layout becomes 400 by 400. Once the sides match, the
				// check changes nothing.
				if(squareLayout.getMeasuredWidth() != squareLayout.getMeasuredHeight()){
					// Any parent's layout params carry width and height, so no cast is needed.
					ViewGroup.LayoutParams params = squareLayout.getLayoutParams();
					params.width = squareLayout.getMeasuredWidth();
					params.height = squareLayout.getMeasuredWidth();
					squareLayout.setLayoutParams(params);
				}
			}
		});
	}
}
