package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The screenshot strip of detail pages: a gallery that moves one picture per fling.
 */
@SuppressWarnings("deprecation")
public class MMDetailGallery extends Gallery {

    public MMDetailGallery(Context context) {
        super(context);
    }

    public MMDetailGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMDetailGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int key = velocityX > 0 ? KEYCODE_DPAD_LEFT : KEYCODE_DPAD_RIGHT;
        onKeyDown(key, null);
        return true;
    }

    private static final int KEYCODE_DPAD_LEFT = android.view.KeyEvent.KEYCODE_DPAD_LEFT;
    private static final int KEYCODE_DPAD_RIGHT = android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
}
