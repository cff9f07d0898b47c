package app.auth;

import android.view.MotionEvent;
import android.view.View;

/**
 * 不消费触摸事件的监听器.
 *
 */
public final class NoOpTouchListener2 implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
