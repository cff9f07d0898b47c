package cn.zendarel.miguhui.widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Touch listener for list cells: while a finger is down the picture with the dark view id (or the
 * touched view itself when no id is set) is shown darker, and a touch that slides farther than
 * the touch slop is no click, so scrolling a list doesn't open an item by accident.
 */
public class DarkAccidentProofListener implements View.OnTouchListener {
    private static final int DARK_COLOR = Color.argb(0x66, 0, 0, 0);

    private int mDarkViewId = View.NO_ID;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;
    private View mDarkView;

    public void setDarkViewId(int id) {
        mDarkViewId = id;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                mDarkView = findDarkView(v);
                setDark(mDarkView, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
                        mMoved = true;
                        setDark(mDarkView, false);
                        v.setPressed(false);
                        v.cancelLongPress();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                setDark(mDarkView, false);
                mDarkView = null;
                if (mMoved) {
                    // the touch was a slide: the view gets no click
                    v.setPressed(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setDark(mDarkView, false);
                mDarkView = null;
                break;
            default:
                break;
        }
        return false;
    }

    private View findDarkView(View v) {
        if (mDarkViewId != View.NO_ID) {
            View dark = v.findViewById(mDarkViewId);
            if (dark != null) {
                return dark;
            }
        }
        return v;
    }

    private static void setDark(View view, boolean dark) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            if (dark) {
                ((ImageView) view).setColorFilter(DARK_COLOR, PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView) view).clearColorFilter();
            }
        } else if (view.getBackground() != null) {
            if (dark) {
                view.getBackground().setColorFilter(DARK_COLOR, PorterDuff.Mode.SRC_ATOP);
            } else {
                view.getBackground().clearColorFilter();
            }
            view.invalidate();
        }
    }
}
