/*
 * A vertical container for exactly two children, a header and a ListView below it, that slides up
 * by at most reservedHeight before the list gets the scroll. The offset is kept in scrollHeight,
 * between 0 (header fully shown) and reservedHeight, and every move reports it to the listener.
 * onInterceptTouchEvent decides when a mostly vertical drag belongs to the group, and onTouchEvent
 * scrolls by the finger delta. At either end, onTouchEvent hands the gesture on with synthetic up
 * and down events. Flings, from the GestureDetector or carried over from the list's own fling in
 * onScroll, run on the Scroller, which computeScroll steps, clamps and reports.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.Scroller;

import elmero.util.AspLog;
import elmero.util.ReflectHelper;

/**
 * 竖向ScrollView控件
 */
public class ScrollViewGroup extends ViewGroup implements
		GestureDetector.OnGestureListener, AbsListView.OnScrollListener, IDragView{

	private String tag = "ScrollViewGroup";

	/**
	 * 1 while this group owns the vertical gesture, 0 while children get it; it decides what both
	 * touch methods return.
	 */
	private int dragging = 0;

	private Scroller scroller;
	/**
	 * Obtained lazily on the first touch event and recycled on up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private GestureDetector gestureDetector;
	private OnDragViewScrollListener listener;
	/**
	 * Cast further to DragListView in onInterceptTouchEvent and onScroll, so the second child must
	 * be one when those paths run.
	 */
	private ListView listView;

	private int scrollY;
	/**
	 * Kept by the touch code within 0..reservedHeight, alongside the view's own scroll offset.
	 */
	private int scrollHeight;
	/**
	 * Replaced in the constructors by the platform's scaled slop; a move must pass it, measured
	 * from downY, before the group scrolls.
	 */
	private int touchSlop = 10;
	private int reservedHeight;
	/**
	 * Default range of 70*15 = 1050 pixels, restored into reservedHeight at each layout.
	 */
	private int reservedSetting = 70*15;
	private int headerHeight;

	private float downX;
	private float downY;
	/**
	 * Reset on down and advanced on each handled move, so each move yields only the step since the
	 * last event.
	 */
	private float lastY;

	public ScrollViewGroup(Context context) {
		super(context);
		scroller = new Scroller(context);
		// This view is its own gesture listener, so onFling gets the flings in the events
		// onTouchEvent feeds it.
		gestureDetector = new GestureDetector(this);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(this);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Lays out only when exactly two children exist, passing the header height to the listener
	 * first.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();
		if (count == 2) {
			View header = getChildAt(0);
			headerHeight = header.getMeasuredHeight();
			listView = (ListView) getChildAt(1);
			// Restored on every layout from the value last given to setReservedHeight or
			// setResersedView, 1050 by default.
			reservedHeight = reservedSetting;
			int cl = getPaddingLeft();
			int ct = getPaddingTop();
			View child = getChildAt(1);
			if (header.getVisibility() == View.VISIBLE) {
				header.layout(cl, ct, cl + header.getMeasuredWidth(), ct
						+ headerHeight);
				if (listener != null) {
					listener.onLayout(headerHeight); // 通过onLayout传递headerheight
				}
				// The list's bottom reaches reservedHeight past the group's bottom, so it fills
				// the view once scrolled fully up. Example: group 1000, header 300, reserved 300
				// puts the list at 300..1300, exactly the visible window at offset 300.
				child.layout(cl, ct + headerHeight, cl
						+ child.getMeasuredWidth(), ct + getMeasuredHeight()
						+ reservedHeight);
			} else {
				headerHeight = 0;
				if (listener != null) {
					listener.onLayout(headerHeight); // 通过onLayout传递headerheight
				}
				// With the header gone the group has no room to scroll and the list simply fills
				// it.
				reservedHeight = 0;
				child.layout(cl, ct, cl + child.getMeasuredWidth(), ct
						+ getMeasuredHeight());
			}
		}

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		if (count == 2) {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// Exact parent width but unbounded height, so each child reports its full content
				// height.
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * Any other action value, including those carrying pointer bits, gives "unknow".
	 */
	private static String getActionName(MotionEvent event) {
		String actionName;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			actionName = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			actionName = "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			actionName = "ACTION_MOVE";
			break;
		case MotionEvent.ACTION_CANCEL:
			actionName = "ACTION_CANCEL";
			break;
		default:
			actionName = "unknow";
		}
		return actionName;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.d(tag, "onInterceptTouchEvent--"+getActionName(ev));
		boolean intercept;
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// No break here: a down falls through and resets dragging, so a down is never
			// intercepted and always reaches the list.
			downX = x;
			lastY = y;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			dragging = 0;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// Since lastY is only set on down here, both distances run from the down point.
			int xDiff = (int) Math.abs(x - downX);
			int yDiff = (int) Math.abs(y - lastY);
			boolean needIntercept = false;
			if (yDiff > xDiff) {
				needIntercept = true;
			}
			Log.d(tag, "scrollheight=" + scrollHeight + ",yDiff=" + yDiff);
			// Intercept when the header is part way, in either direction; fully collapsed with the
			// finger going down while the list sits at its top; or fully shown with the finger
			// going up. Example: offset 0, y 500 to 480, x moved 5: 20 > 5 and the move is upward,
			// so the group takes it.
			if (needIntercept && scrollHeight > 0
					&& scrollHeight < reservedHeight) {
				dragging = 1;
				Log.d(tag, "scroll in top area");
			} else if (needIntercept && scrollHeight == reservedHeight // 在DragList内部滚动且滚动到最上面时，继续向下滑动则滑动整个ScrollGroup
					&& (y - lastY) > 0
					&& ((DragListView) listView).isScrollTop()) {
				Log.d(tag, "scroll to top");
				dragging = 1;
			} else if (needIntercept && scrollHeight == 0 && (y - lastY) < 0) {
				dragging = 1;
			} else {
				dragging = 0;
			}

		}
		}
		// Once true, the framework routes the rest of the gesture to onTouchEvent.
		intercept = dragging == 0 ? false : true;

		return intercept;
	}

	public boolean onTouchEvent(MotionEvent event) {
		Log.d(tag, "onTouchEvent--"+getActionName(event));
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int action = event.getAction();
		float y = event.getY();
		Log.d(tag,"y--"+y);
		

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			dragging = 1;
			downY = y;
			lastY = y;
			// A touch stops a running fling, so the header can be caught mid-motion.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:

		case MotionEvent.ACTION_UP: {
			VelocityTracker vt = velocityTracker;
			vt.computeCurrentVelocity(1000);
			vt.getYVelocity();
			// Recycled so the next gesture obtains a fresh tracker.
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			dragging = 0;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float deltay = y - lastY;
			// The opposite sign of deltay gives the scroll amount: the finger moving up 20 pixels
			// scrolls the content up 20.
			int deltayint = (int)(lastY - y);
			Log.v(tag, "deltay = " + deltayint);
			lastY = y;
			if (Math.abs(y - downY) > touchSlop) {
				// Already fully collapsed and still going up: an up then a fresh down at the same
				// point restarts the gesture, and since a down is never intercepted, the new one
				// can reach the list.
				if (deltay < 0 && scrollHeight >= reservedHeight) {
					dragging = 0;
					Log.v(tag, "scroll to listview");
					long now = SystemClock.uptimeMillis();
					MotionEvent release = MotionEvent.obtain(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, event.getX(), event.getY(), 0));
					dispatchTouchEvent(release);
					MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
					dispatchTouchEvent(down);
					release.recycle();
					down.recycle();
				} else if (scrollHeight <= 0 && deltay > 0) {
					dragging = 0;
					Log.v(tag, "scroll to listview");
					long now = SystemClock.uptimeMillis();
					MotionEvent release = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, event.getX(), event.getY(), 0);
					dispatchTouchEvent(release);
					MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
					ViewGroup parent = (ViewGroup)getParent();
					if( parent != null ) {
						parent.dispatchTouchEvent(down);
					}
					release.recycle();
					down.recycle();
				} else {
					// Clamps the step so scrollHeight stays in 0..reservedHeight; at 1040 of 1050,
					// a step of +25 becomes +10.
					if (deltayint < 0) {
						if (scrollHeight + deltayint < 0) {
							deltayint = -scrollHeight;
						}
					} else if (deltayint > 0) {
						if (scrollHeight + deltayint > reservedHeight) {
							deltayint = reservedHeight - scrollHeight;
						}
					}
					scrollBy(0, deltayint);
					scrollHeight += deltayint;
					if (listener != null) {
						listener.onScoll(scrollHeight);
					}
				}

			}

			// Set after every move, even after a hand-off, so this move is still reported as
			// handled.
			dragging = 1;
			break;
		}

		}
		scrollY = this.getScrollY();
		// Every event reaches the detector so it can spot flings; its return value is not used.
		gestureDetector.onTouchEvent(event);

		return dragging != 0 ? true : super.onTouchEvent(event);

	}

	/**
	 * Steps the running fling once per frame, clamping to 0..reservedHeight since the fling range
	 * is wider, then posts another redraw until the Scroller finishes. A fling ending at -300
	 * stops at 0.
	 */
	public void computeScroll() {

		if (scroller.computeScrollOffset()) {
			scrollY = scroller.getCurrY();
			if (scrollY > reservedHeight) {
				scrollY = reservedHeight;
			}

			if (scrollY < 0) {
				scrollY = 0;
			}
			scrollTo(0, scrollY);
			scrollHeight = scrollY;
			if (listener != null) {
				listener.onScoll(scrollHeight);
			}
			postInvalidate();
		}
	}

	public int getScrollHeight() {
		AspLog.v(tag, "scrollheight = " + scrollHeight);
		return scrollHeight;
	}

	public int getReversedHeight() {
		AspLog.v(tag, "reservedheight = " + reservedHeight);
		return reservedHeight;
	}

	public int getHeaderHeight() {
		AspLog.v(tag, "headerheight = " + headerHeight);
		return headerHeight;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}

	/**
	 * The y velocity is positive when the finger moves down, so its sign is flipped to make an
	 * upward flick raise the offset. scrollHeight jumps to the fling's end at once, and
	 * computeScroll then replaces it each frame with the clamped position.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.v(tag,"onfling------");
		// The cast binds before the shift, so doubling then halving gives the truncated velocity
		// back unless doubling overflows.
		int vy = (int) velocityY << 1;
		vy = vy / 2;
		scroller.fling(0, scrollHeight, 0, -vy, 0, 0, -5000, 5000);
		scrollHeight = scroller.getFinalY();
		postInvalidate();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}

	public void setListener(OnDragViewScrollListener listener) {
		this.listener = listener;
	}
	
	public void setReservedHeight(int height) {
		// Updates both the live range and the value layout restores.
		reservedHeight = height;
		reservedSetting = height;
	}

	public void setResersedView(int id) {
		View view = findViewById(id);
		// The id must resolve within this view, as the result is used with no null check; the
		// range is that view's top within its own parent.
		reservedHeight = view.getTop();
		reservedSetting = reservedHeight;
	}

	/**
	 * When the list is at its top, the speed of its running fling is read by reflection from its
	 * fling runner. If it is over 5 and the group is fully collapsed, the list's fling stops and
	 * the group flings toward 0, showing the header again.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 在列表顶部时，加速度(velocity)溢出到外部容器View的滑动上
		if( firstVisibleItem == 0 && ((DragListView) listView).isScrollTop()) {
			Object runnable = ReflectHelper.getDeclaredFieldValue(listView, "android.widget.AbsListView", "mFlingRunnable");
			OverScroller listScroller = null;
			if( runnable != null )
				listScroller = (OverScroller)ReflectHelper.getDeclaredFieldValue(runnable, "mScroller"); 
			
			// Stays 0, so nothing carries over, when the field or method can't be found.
			float velocity = 0.0f;
			if( listScroller != null && ReflectHelper.methodSupported(listScroller, "getCurrVelocity", null)) {
				velocity = listScroller.getCurrVelocity();
			}
			if( listScroller != null && velocity > 5.0f && scrollHeight == reservedHeight ) {
				listScroller.forceFinished(true);
				scroller.fling(0, scrollHeight, 0, -(int)velocity, 0, 0, -5000, 5000);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only logs the idle and fling states.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
		      Log.w(tag, "idle state");
		   } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
		      Log.w(tag, "fling state");
	    }
	}

}
