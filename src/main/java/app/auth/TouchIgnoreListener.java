/*
 * A touch listener that returns false for every event. Because the event is not consumed, the
 * view's own touch and click handling still receives it.
 */
package app.auth;

import android.view.MotionEvent;
import android.view.View;

/**
 * 不拦截触摸事件的监听器
 * 
 */
public final class TouchIgnoreListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
