/*
 * Scrolls this tab host vertically between 0 and reservedHeight so a header slides away, and hands
 * the drag back to the list of the current activity when the header is at either end.
 * onInterceptTouchEvent picks which vertical moves to take, and onTouchEvent scrolls by the finger
 * distance and clamps scrollOffset. A GestureDetector fling starts a Scroller that computeScroll
 * applies frame by frame. scrollOffset tracks the scroll position and is reported to the optional
 * listener after each change.
 */
package elmero.uiframe.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import elmero.uiframe.R;
import elmero.uiframe.baseactivity.FrameActivityGroup;

@Deprecated
public class DragTabPagerHost extends TabPagerHost implements IDragView, GestureDetector.OnGestureListener {
    private OnDragViewScrollListener scrollListener;

    /**
     * Measured height of the view with id container at the last layout, passed to the listener's
     * onLayout.
     */
    private int containerHeight = 0;
    private Scroller scroller;
    /**
     * Upper limit of scrollOffset, set directly or from a view's top.
     */
    private int reservedHeight;
    /**
     * Current scroll in pixels: 0 is the starting position and reservedHeight is fully scrolled.
     */
    private int scrollOffset;
    private int touchSlop;
    private DragListView listView;
    private FrameActivityGroup activityGroup;
    private GestureDetector gestureDetector = new GestureDetector(this);

    public DragTabPagerHost(Context context) {
        super(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (context instanceof FrameActivityGroup) {
            activityGroup = (FrameActivityGroup) context;
        }
    }

    public DragTabPagerHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (context instanceof FrameActivityGroup) {
            activityGroup = (FrameActivityGroup) context;
        }
    }

    public void setReservedHeight(int height) {
        reservedHeight = height;
    }

    /**
     * Takes the view's top within its parent, so it gives a laid-out value only when called after
     * layout.
     */
    public void setResersedView(int viewId) {
        View reserverdView = findViewById(viewId);
        reservedHeight = reserverdView.getTop();
    }

    /**
     * Answers true when there is no activity group or no list with id android.R.id.list; the list
     * is looked up again on every call, in whichever activity is current.
     */
    private boolean isListAtTop() {
        if (activityGroup == null) {
            return true;
        }

        Activity activity = activityGroup.getLocalActivityManager().getCurrentActivity();
        listView = (DragListView) activity.findViewById(android.R.id.list);

        return listView != null ? listView.isScrollTop() : true;
    }

    /**
     * Copied from getScrollY after each touch event and overwritten by computeScroll with the
     * clamped fling position.
     */
    private int scrollY;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try {
            View container = findViewById(R.id.container);
            containerHeight = container.getMeasuredHeight();
            if (scrollListener != null) {
                scrollListener.onLayout(containerHeight);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            View container = findViewById(R.id.container);
            int containerHeight = container.getMeasuredHeight();
            // After normal measuring, the first child is measured again with its height increased
            // by the container's height, e.g. 800 plus 300 gives exactly 1100; any exception is
            // printed and the first measurement stands.
            getChildAt(0).measure(
                    MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(containerHeight + getChildAt(0).getMeasuredHeight(), MeasureSpec.EXACTLY)
                    );
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * onInterceptTouchEvent updates these only on down, up and cancel, so its move test measures
     * from the down point; onTouchEvent updates them on every move.
     */
    private float lastX = 0;
    private float lastY = 0;
    private boolean dragging = false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float curX = event.getX();
        float curY = event.getY();

        switch (action){
            case MotionEvent.ACTION_DOWN:{
                lastX = curX;
                lastY = curY;
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                dragging = false;
                lastX = curX;
                lastY = curY;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                int dx = (int) Math.abs(curX - lastX);
                int dy = (int) Math.abs(curY - lastY);
                // A move counts as vertical only when its y distance beats both the x distance and
                // the slop, e.g. dx 3 and dy 20 with slop 8.
                boolean verticalDrag = dy > dx && dy > touchSlop;
                dragging = false;
                // The drag is taken when the header is partly scrolled, when it is fully scrolled
                // with the finger moving down and the list at its top, or when it is at 0 with the
                // finger moving up.
                if (verticalDrag && scrollOffset > 0 && scrollOffset < reservedHeight)
                {
                    dragging = true;
                    break;
                }
                if (verticalDrag && scrollOffset >= reservedHeight && curY - lastY >= 0 && isListAtTop())
                {
                    dragging = true;
                    break;
                }
                if (verticalDrag && scrollOffset <= 0 && curY - lastY <= 0)
                {
                    dragging = true;
                    break;
                }
                dragging = false;
                break;
            }
        }

        return dragging ? true :  super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float curX = event.getX();
        float curY = event.getY();

        switch (action){
            case MotionEvent.ACTION_DOWN:{
                lastX = curX;
                lastY = curY;
                dragging = false;
                if (!scroller.isFinished()){
                    scroller.forceFinished(true);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                dragging = false;
                lastX = curX;
                lastY = curY;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                float dy = curY - lastY;
                // Positive when the finger moves up, the sign scrollBy uses to move content
                // upward.
                int scrollY = (int) (lastY - curY);
                lastX = curX;
                lastY = curY;
                // At either end the move belongs to the list: fully scrolled with the finger going
                // up or the list not at top, or at 0 with the finger going down. A synthetic up
                // then down goes through this view's own dispatchTouchEvent to restart the
                // gesture.
                if (scrollOffset >= reservedHeight && (dy < 0||(dy > 0 && !isListAtTop())))
                {
                    dragging = false;
                    MotionEvent newEvent = MotionEvent.obtain(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, event.getX(), event.getY(), 0));
                    dispatchTouchEvent(newEvent);
                    MotionEvent newDown = MotionEvent.obtain(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0));
                    dispatchTouchEvent(newDown);
                    newEvent.recycle();
                    newDown.recycle();
                }else if (scrollOffset <= 0 && dy > 0){
                    dragging = false;
                    MotionEvent newEvent = MotionEvent.obtain(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, event.getX(), event.getY(), 0));
                    dispatchTouchEvent(newEvent);
                    MotionEvent newDown = MotionEvent.obtain(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0));
                    dispatchTouchEvent(newDown);
                    newEvent.recycle();
                    newDown.recycle();
                }
                else
                {
                    // The clamp keeps scrollOffset within 0 to reservedHeight: offset 100,
                    // reserved 150 and an 80 px upward move give 50, ending at 150.
                    if (scrollY < 0) {
                        if ((scrollOffset + scrollY) < 0) {
                            scrollY = -scrollOffset;
                        }
                    } else if (scrollY > 0) {
                        if ((scrollOffset + scrollY) > reservedHeight) {
                            scrollY = reservedHeight - scrollOffset;
                        }
                    }
                    scrollBy(0, scrollY);
                    scrollOffset += scrollY;
                    dragging = true;
                    postInvalidate();
                }
                if (scrollListener != null) {
                    scrollListener.onScoll(scrollOffset);
                }
                break;
            }
        }

        this.scrollY = getScrollY();
        // Every event also reaches the gesture detector, whose onFling starts the inertial scroll.
        gestureDetector.onTouchEvent(event);

        return dragging ? true :  super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame clamps the scroller position to 0 through reservedHeight,
        // scrolls there and reports the new offset.
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            if (scrollY > reservedHeight) {
                scrollY = reservedHeight;
            }

            if (scrollY < 0){
                scrollY = 0;
            }
            scrollTo(0, scrollY);
            scrollOffset = scrollY;
            if (scrollListener != null) {
                scrollListener.onScoll(scrollOffset);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        int initialY = scrollOffset;
        // Shifting left by one and halving gives back minus velocityY as an int, so 1200 becomes
        // -1200, and a downward fling moves toward offset 0.
        int velocity = (-(int) velocityY << 1) / 2;
        // The scroller allows y from -5000 to 5000, and computeScroll applies the narrower range
        // per frame; scrollOffset jumps at once to the scroller's final position.
        scroller.fling(0, initialY, 0, velocity, 0, 0, -5000, 5000);
        scrollOffset = scroller.getFinalY();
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

    @Override
    public int getScrollHeight() {
        return scrollOffset;
    }

    @Override
    public int getReversedHeight() {
        return reservedHeight;
    }

    @Override
    public int getHeaderHeight() {
        // Always 0 here.
        return 0;
    }

    public void setListener(OnDragViewScrollListener l) {
        this.scrollListener = l;
    }
}
