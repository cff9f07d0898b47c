/*
 * A LinearLayout that logs its touch events and reports MOVE and UP coordinates to a single
 * registered IDispatchCallBack. The callback runs inside dispatchTouchEvent before the event goes
 * on to the children, so it sees every move even when a child ends up handling the touch. The
 * callback cannot consume the event; normal dispatch always follows.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutView extends LinearLayout {
	
	protected static final String TAG = "LinearLayoutView";
	private IDispatchCallBack mListDispatchCallBack;

	public LinearLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutView(Context context) {
		super(context);
	}
	
	public void registerDispatchCallBack(IDispatchCallBack callback){
		// Only one callback is held; registering again replaces it.
		mListDispatchCallBack=callback;
	}
	
	/**
	 * Clears the held callback whatever argument is passed.
	 */
	public void unRegisterDispatchCallBcak(IDispatchCallBack callback){
		if(mListDispatchCallBack!=null)
		mListDispatchCallBack=null;
	}
	
	/**
	 * Reports the click as handled even when super.performClick returned false.
	 */
	public boolean performClick() {
		super.performClick();
		return true;
	}
	
	public interface IDispatchCallBack {
		public void onCallBack(float X, float Y,int type);
	} 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			Log.e(TAG, "onTouchEvent ACTION_DOWN");
	        break;

	    case MotionEvent.ACTION_MOVE:
	    	Log.e(TAG, "onTouchEvent ACTION_MOVE");
	        break;
	        
	    case MotionEvent.ACTION_UP:
	    	Log.e(TAG, "onTouchEvent ACTION_UP");
	        break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// getAction is compared unmasked, so multi-touch pointer down and up events match no case
		// and only go through normal dispatch.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			Log.e(TAG, "dispatchTouchEvent ACTION_DOWN");
	        break;

	    case MotionEvent.ACTION_MOVE:
	    	// Coordinates are relative to this view; ACTION_DOWN is never reported to the
	    	// callback.
	    	if(mListDispatchCallBack!=null)
	    		mListDispatchCallBack.onCallBack(event.getX(), event.getY(), MotionEvent.ACTION_MOVE);
	    	Log.e(TAG, "dispatchTouchEvent ACTION_MOVE");
	        break;
	        
	    case MotionEvent.ACTION_UP:
	    	Log.e(TAG, "dispatchTouchEvent ACTION_UP");
	    	if(mListDispatchCallBack!=null)
	    		mListDispatchCallBack.onCallBack(event.getX(), event.getY(), MotionEvent.ACTION_UP);
	        break;
		}
		// The return value comes from the normal dispatch alone.
		return super.dispatchTouchEvent(event);
	}
}
