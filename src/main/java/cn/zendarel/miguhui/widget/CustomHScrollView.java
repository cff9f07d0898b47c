/*
 * Horizontal scroll view with no fading edges that steals a touch from its children only when the
 * base class would intercept it and the gesture detector sees a scroll whose horizontal distance
 * is greater than its vertical distance.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHScrollView extends HorizontalScrollView 
{
	private static final String TAG = "CustomHScrollView";
	
	private GestureDetector mGestureDetector;
	
	private View.OnTouchListener mGestureListener;

	public CustomHScrollView(Context context)
	{
		super(context);
		this.mGestureDetector = new GestureDetector(new HScrollDetector());
		this.setFadingEdgeLength(0);
	} 

	public CustomHScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mGestureDetector = new GestureDetector(new HScrollDetector());
		this.setFadingEdgeLength(0);
	}

	public CustomHScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.mGestureDetector = new GestureDetector(new HScrollDetector());
		this.setFadingEdgeLength(0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both checks must be true; because of short-circuiting, the detector only receives events
		// that the base class already wanted to intercept.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	class HScrollDetector extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
			return Math.abs(distanceX) > Math.abs(distanceY) ;  
		}  
	}
	
}
