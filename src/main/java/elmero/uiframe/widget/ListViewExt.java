/*
 * Sends each touch to the list so that a horizontally paging child (a ViewPagerDecor) can take its
 * gesture. Every event is first hit-tested on a copy by dispatchTouchToChildren. If the touch
 * lands on a visible ViewPagerDecor, the event is dispatched with the list's own interception
 * switched off, so the child gets the gesture. If nothing takes a DOWN or MOVE there, the event is
 * dispatched again with interception back on, and outerConsumed keeps the list on the normal path
 * until UP or CANCEL. Otherwise dispatch is normal, except that a mostly horizontal drag beyond
 * the paging slop returns false.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import elmero.util.AspLog;

public class ListViewExt extends ListView {
	/**
	 * Set when a gesture that started over a pager child was taken by the list itself. While true,
	 * later events skip the pager path, and UP or CANCEL clears it.
	 */
	private boolean outerConsumed = false;
	
	public ListViewExt(Context context) {
		super(context);
		initTouchSlop();
	}

	public ListViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop();
	}

	public ListViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchSlop();
	}
	
	/**
	 * Paging touch slop in pixels; horizontal movement must exceed it before a drag is passed
	 * outward.
	 */
	private int mTouchSlop;
	/**
	 * Read by onInterceptTouchEvent. It is false only while an event over a pager child is being
	 * dispatched, and both branches reset it to true before returning.
	 */
	private boolean interceptEnabled = true;
	/**
	 * Position of the latest ACTION_DOWN in list coordinates; MOVE distances are measured from it.
	 */
	private float downX = 0f, downY = 0f;
	private void initTouchSlop() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}
	/**
	 * Any exception thrown by the superclass dispatch is logged and counted as unhandled, so the
	 * caller just sees false.
	 */
	private boolean dispatchTouchEventSafely(MotionEvent ev) {
		boolean ret = false;
		try {
			ret = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			AspLog.e("ListViewExt", "dispatchTouchEvent fatal e=" + e + ",ev=" + ev);
		}
		return ret;		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		final int action = ev.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}

		// The event is already in the list's own coordinates, as the check expects. It works on a
		// copy, so the original event keeps its coordinates for the normal dispatch.
		MotionEvent tmpEv = MotionEvent.obtain(ev);

		boolean interceptByChild = false;
		interceptByChild = dispatchTouchToChildren(this, tmpEv);
		tmpEv.recycle();

		if (interceptByChild && !outerConsumed) {
			interceptEnabled = false;
			// A copy is dispatched, so the original event is still free to be rewritten and
			// re-sent below.
			MotionEvent tmpEv2 = MotionEvent.obtain(ev);
			ret = dispatchTouchEventSafely(tmpEv2);
			if (!ret) AspLog.w("ListViewExt", "dispatchTouchEventWrap diliver to outer ation=" + action);

			switch(action) {
			case MotionEvent.ACTION_DOWN:
				// Nothing under the pager took the DOWN, so it is retried with interception
				// allowed; if the list takes it, outerConsumed keeps the rest of the gesture off
				// this path.
				if (!ret) {
					interceptEnabled = true;
					ret = dispatchTouchEventSafely(ev);
					outerConsumed = ret;
					if (!ret) AspLog.w("ListViewExt", "dispatchTouchEventWrap diliver to outer2");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The copy is cancelled to end what the first dispatch started, and the caller's
				// event is rewritten in place as a DOWN, so the list starts a fresh gesture at
				// this point.
				if (!ret) {
					tmpEv2.setAction(MotionEvent.ACTION_CANCEL);
					dispatchTouchEventSafely(tmpEv2);
					ev.setAction(MotionEvent.ACTION_DOWN);
					interceptEnabled = true;
					ret = dispatchTouchEventSafely(ev);
					outerConsumed = ret;
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}

			if (!ret) AspLog.w("ListViewExt", "dispatchTouchEventWrap diliver to outer3 ation=" + action);

			if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
				outerConsumed = false;
			}
			interceptEnabled = true;
			tmpEv2.recycle();
		} else {
			interceptEnabled = true;
			boolean dispatched = dispatchTouchEventSafely(ev);
			if (action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_UP) {
					outerConsumed = false;
			}
			boolean checkIfDragToOuter = false;
			// Example with a slop of 16: down at (100,200) and move at (140,210) give moveX 40 and
			// absMoveY 10; 40 > 16 and 40 > 10, so this MOVE returns false even if the list
			// handled it.
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				int moveX = (int)(ev.getX() - downX);
				int moveY = (int)(ev.getY() - downY);
				int absMoveX = Math.abs(moveX);
				int absMoveY = Math.abs(moveY);
				boolean move2Right = (moveX < 0);
				boolean move2Left = (moveX > 0);
				if (absMoveX > mTouchSlop && absMoveX > absMoveY) {
					if (move2Right || move2Left) {
						checkIfDragToOuter = true;
					}
				}
			}

			// a horizontal drag is reported as unhandled so the outer view can take it
			if (checkIfDragToOuter) {
				AspLog.w("ListViewExt", "checkIfDragToOuter=true");
			} else {
				ret = dispatched;
			}
		}
		return ret;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!interceptEnabled) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	// Returns true when the event hits a visible ViewPagerDecor somewhere inside the given view.
	private boolean dispatchTouchToChildren(View view, MotionEvent ev) {
		boolean ret = false;
		ViewParent lParent = view.getParent();
		float lScrollx = (lParent instanceof View) ? ((View)lParent).getScrollX() : 0;
		float lScrolly = (lParent instanceof View) ? ((View)lParent).getScrollY() : 0;
		// Turns the view-local point into its parent's coordinates, which is the space getHitRect
		// reports in.
		float lEventX = ev.getX() - lScrollx + view.getLeft();
		float lEventY = ev.getY() - lScrolly + view.getTop();
		if (view != null && view instanceof ViewGroup
				&& view.getVisibility() == View.VISIBLE) {
			if (view instanceof ViewPagerDecor) {
				Rect rect = new Rect();
				view.getHitRect(rect);
				ret = rect.contains((int)lEventX, (int)lEventY);
			} else {
				// Children are tried from last to first, so the topmost drawn child wins; the
				// event is shifted into each child's coordinates and shifted back afterwards, so
				// the caller's event is unchanged on return. Example: scrollX 0 and child left 50
				// give offsetX -50, so x 70 becomes 20.
				for (int i = ((ViewGroup)view).getChildCount() - 1; i >= 0; i--) {
					View child = ((ViewGroup)view).getChildAt(i);
					float offsetX = view.getScrollX() - child.getLeft();
					float offsetY = view.getScrollY() - child.getTop();
					ev.offsetLocation(offsetX, offsetY);
	
					ret = dispatchTouchToChildren(child, ev);
					if (ret) {
						ev.offsetLocation(-offsetX, -offsetY);
						break;
					}
					ev.offsetLocation(-offsetX, -offsetY);
				}
			}
		}
		return ret;
	}
}
