/*
 * A ScrollView that, on each move, decides whether the drag is mostly horizontal or vertical and
 * tells every ViewGroup ancestor whether it may intercept the touch stream. A vertical drag is
 * kept here only while the set line count exceeds the visible line count. Scroll changes are also
 * passed to an optional listener. Callers should set the line counts before touches matter.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import cn.zendarel.miguhui.util.Utils;

public class MyScorllView extends ScrollView {

	public static int Direction_LEFTRIGHR = 0;
	public static int Direction_TOPBOTTOM = 1;
	private float mLastX;
	private float mLastY;
	private int mDirecton = -1;
	/**
	 * A drag counts as left-right only when the horizontal move beats the vertical one by more
	 * than this 5dp margin. For example, with dx=12, dy=6 and Offset=10, 2 > 6 is false, so the
	 * drag is treated as top-bottom.
	 */
	public int Offset = Utils.dip2px(getContext(), 5);

	/**
	 * This defaults to 0, so until it is set, vertical drags never stop the parents from
	 * intercepting.
	 */
	int scorllViewLineCount;
	int visibleLineCount = 6;

	public MyScorllView(Context context) {
		super(context);
	}

	public MyScorllView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScorllView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setScorllViewLineCount(int scorllViewLineCount) {
		this.scorllViewLineCount = scorllViewLineCount;
	}

	public void setVisibleLineCount(int visibleLineCount) {
		this.visibleLineCount = visibleLineCount;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			// The deltas are measured from the previous event, not from ACTION_DOWN, because
			// mLastX/mLastY are refreshed after every move.
			float absMoveX = Math.abs(ev.getX() - mLastX);
			float absMoveY = Math.abs(ev.getY() - mLastY);
			if ((absMoveX - Offset) > absMoveY) {
				mDirecton = Direction_LEFTRIGHR;
			} else {
				mDirecton = Direction_TOPBOTTOM;
			}

			if (mDirecton == Direction_LEFTRIGHR) {
				requestParentDisallowIntercept(this, false);
			} else {
				// This view keeps vertical drags only when its content has more lines than can be
				// shown. Otherwise the parents stay free to take them.
				if (scorllViewLineCount > visibleLineCount) {
					requestParentDisallowIntercept(this, true);
				} else {
					requestParentDisallowIntercept(this, false);
				}
			}

			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Releasing on ACTION_UP means the next gesture starts with the ancestors allowed to
			// intercept again.
			requestParentDisallowIntercept(this, false);
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Walks up recursively, applying the flag to each ViewGroup ancestor, and stops at the first
	 * parent that is null or not a ViewGroup.
	 */
	public void requestParentDisallowIntercept(ViewGroup vg, boolean disallowIntercept) {
		if (vg == null)
			return;
		ViewParent v_p = vg.getParent();
		if (v_p == null || !(v_p instanceof ViewGroup)) {
			return;
		}
		((ViewGroup) v_p).requestDisallowInterceptTouchEvent(disallowIntercept);
		requestParentDisallowIntercept(((ViewGroup) v_p), disallowIntercept);
	}

	private ScrollViewListener scrollViewListener = null;

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The listener is called after the superclass has handled the scroll change.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface ScrollViewListener {
		void onScrollChanged(MyScorllView scrollView, int x, int y, int oldx, int oldy);
	}

}
