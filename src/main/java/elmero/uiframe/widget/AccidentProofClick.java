package elmero.uiframe.widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that swallows a second tap coming within MIN_INTERVAL of the last one, so a
 * quick double tap opens a page once. While the finger is down, the view named by setDarkViewId
 * is dimmed.
 */
public class AccidentProofClick implements View.OnTouchListener {
    private static final long MIN_INTERVAL = 500;
    private static final float DARK_ALPHA = 0.6f;

    private long mLastDownTime;
    private int mDarkViewId;
    private View mDarkView;

    public void setDarkViewId(int id) {
        mDarkViewId = id;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long now = SystemClock.uptimeMillis();
                if (mLastDownTime != 0 && now - mLastDownTime < MIN_INTERVAL) {
                    return true;
                }
                mLastDownTime = now;
                if (mDarkViewId != 0) {
                    mDarkView = v.findViewById(mDarkViewId);
                    if (mDarkView != null) {
                        mDarkView.setAlpha(DARK_ALPHA);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDarkView != null) {
                    mDarkView.setAlpha(1f);
                    mDarkView = null;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
