/*
 * Lets every touch event pass through unconsumed: returning false leaves it to the view's own
 * handling.
 */
package app.auth;

import android.view.MotionEvent;
import android.view.View;

/** 空的触摸事件监听 */
public final class NoOpTouchListener implements View.OnTouchListener {

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
