/*
 * Collapses and expands a header by rewriting the top margin of one dragged child, between its
 * initial margin and minus a reserved height, and hands the rest of each vertical drag to the
 * scrollable view under the finger. dispatchTouchEvent sees every event first. It records the
 * direction and whether the touched list, scroll view or web view is at its top, decides when to
 * take the gesture, and on release animates a half-open header to one end. onInterceptTouchEvent
 * and onTouchEvent read the flags it sets, so they rely on it running first for each event.
 * Hand-offs send a synthetic cancel and down pair to the children.
 */
package elmero.uiframe.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import elmero.uiframe.webview.WapWebView;
import elmero.util.AspLog;

public class DragRelativeLayout extends RelativeLayout
{
    /**
     * Callback for header movement; onScoll receives minus the dragged view's top margin, so with
     * an initial margin of 0 it runs from 0 when fully open to reservedHeight when fully
     * collapsed.
     */
    public interface DragListener
    {
        void onScoll(int scrollY);
    }

    private String logTag = "DragRelativeLayout";
    private int touchSlop = 10;
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Always a direct child of this layout, chosen in onAttachedToWindow or setDragedView.
     */
    private View draggedView;
    /**
     * Top margin recorded when draggedView was chosen; it is the upper clamp for every margin
     * written later, the fully expanded position.
     */
    private int draggedTopMargin = Integer.MIN_VALUE;
    /**
     * The lower clamp of the top margin is minus this value; Integer.MIN_VALUE means unset, and
     * the first touch then fills it from anchorView's offset.
     */
    private int reservedHeight = Integer.MIN_VALUE;
    private View anchorView;
    /**
     * Set once this layout has taken the current vertical drag, which makes onInterceptTouchEvent
     * answer true without further checks.
     */
    private boolean intercepted = false;
    /**
     * True after dispatchTouchEvent has handed the gesture over with a synthetic cancel and down,
     * so that hand-off happens at most once until the finger lifts.
     */
    private boolean touching = false;
    /**
     * True when the last move went toward the top of the screen (lastY greater than curY), the
     * direction that collapses the header.
     */
    private boolean movingDown = false;
    /**
     * True when the last move was at least as vertical as horizontal and the scrollable child
     * under the finger reports being at its top.
     */
    private boolean verticalDrag = false;
    /**
     * Set by sendCancelAndDown; the real ACTION_UP of that gesture is then dispatched as
     * ACTION_CANCEL, so children that got the synthetic down never see it completed as a tap.
     */
    private boolean touchSimulated;

    private ValueAnimator animator;
    private DragListener dragListener;
    private Rect hitRect;

    public DragRelativeLayout(Context context)
    {
        super(context);
        init();
    }

    public DragRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        // isAtTop uses this slop as the tolerance for a list's first row sitting at the list's top
        // padding.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        int count = getChildCount();
        // The first child is the default dragged view unless setDragedView already chose one, and
        // its margin at attach time becomes the expanded limit.
        if (draggedView == null && count > 0)
        {
            draggedView = getChildAt(0);
            draggedTopMargin = ((RelativeLayout.LayoutParams)draggedView.getLayoutParams()).topMargin;
        }
    }

    public void setDragListener(DragListener listener)
    {
        dragListener = listener;
    }

    /**
     * Walks up the parents of child until one of them is this layout and uses the ancestor just
     * below it as the dragged view; a view outside this layout leaves the current choice
     * unchanged.
     */
    public void setDragedView(View child)
    {
        if (child != null)
        {
            ViewParent parent = child.getParent();
            while (parent != null)
            {
                if (parent == this)
                {
                    draggedView = child;
                    draggedTopMargin = ((RelativeLayout.LayoutParams)draggedView.getLayoutParams()).topMargin;
                    break;
                }

                if (parent instanceof  View)
                    child = (View)parent;
                else
                    break;
                parent = child.getParent();
            }
        }
    }

    public void setAnchorView(View v)
    {
        anchorView = v;
    }

    public void setReservedHeight(int height)
    {
        reservedHeight = height;
    }

    /**
     * Sums getTop of v and of each ancestor below this layout, giving v's top in this layout's
     * coordinates; a view at top 10 inside a group at top 40 that is a direct child yields 50.
     * Returns 0 for null or when this layout is not an ancestor.
     */
    private int getOffsetFromParent(View v)
    {
        int curHeight = 0;
        if (null == v)
        {
            return curHeight;
        }

        curHeight = v.getTop();
        ViewParent parent = v.getParent();
        while (parent != null)
        {
            if (parent == this)
                break;
            curHeight += ((ViewGroup)parent).getTop();
            parent = parent.getParent();
            if (!(parent instanceof ViewGroup))
                break;
        }

        // Stopping at a non-ViewGroup parent or at the root without meeting this layout means v is
        // not inside it.
        if (parent != this)
            curHeight = 0;

        return curHeight;
    }

    private int getDraggedOffset()
    {
        return getOffsetFromParent(draggedView);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev)
    {
        int action = ev.getAction(); //事件类型
        // The code treats 0 and -reservedHeight as the two rest positions of this value.
        int curHeight = getDraggedOffset();
        // Computed on the first touch, after layout has run; a null anchor gives 0.
        if (reservedHeight == Integer.MIN_VALUE)
            reservedHeight = getOffsetFromParent(anchorView);

        float curX = ev.getX(); //触点横坐标
        float curY = ev.getY(); //触点纵坐标

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                touchSimulated = false;
                // A new finger down stops any settle animation, so the header stays where the
                // finger caught it.
                if (null != animator){
                    animator.cancel();
                    animator = null;
                }
                lastX = curX;
                lastY = curY;
                break;

            case MotionEvent.ACTION_MOVE:

                // lastY 300 and curY 280 give deltaY 20, so movingDown is true when the finger
                // moves up the screen.
                deltaY = (int)(lastY - curY);
                movingDown = (deltaY > 0);   //是否向下滑动

                float dX = Math.abs(curX-lastX);
                float dY = Math.abs(curY-lastY);
                double dC = Math.sqrt(dX * dX + dY * dY);
                // dC > 0 drops moves with no displacement, and a tie between dX and dY counts as
                // vertical.
                verticalDrag = (dC > 0) && (dY >= dX);   //是否在dispatchTouchEvent阶段触发的竖向滑动
                if (verticalDrag) {
                    verticalDrag = isAtTop((int)curX, (int)curY);
                }

                lastX = curX;
                lastY = curY;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                lastX = curX;
                lastY = curY;

                // After a synthetic hand-off, the lifting finger becomes a cancel both for the
                // children and for the release check below.
                if (touchSimulated && action == MotionEvent.ACTION_UP)
                {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    action = MotionEvent.ACTION_CANCEL; //将手离开屏幕事件类型设为取消事件
                }
                break;

            default:
                break;
        }

        // The animation target follows the last move: upward goes to the collapsed end, otherwise
        // to 0. With curHeight -80, reservedHeight 200 and an upward last move, it runs from -80
        // to -200 in 200 ms.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                 && (curHeight != 0 && curHeight != -reservedHeight)) //手离开屏幕，且上固定部分处于中间位置，需动画平滑滑动到终点位置
        {
            // Cancelling the previous animator keeps two animators from writing the same margin.
            if (null != animator) {
                animator.cancel();
            }

            if (movingDown)
                animator = ValueAnimator.ofInt(curHeight, -reservedHeight);
            else
                animator = ValueAnimator.ofInt(curHeight, 0);

            final DragRelativeLayout layout = this;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame applies the same clamping as scrollThis before notifying the
                    // listener and relayouting.
                    Integer value = (Integer) animation.getAnimatedValue();
                    int topMargin = value.intValue();
                    if (layout.draggedView != null) {
                        LayoutParams lp = (RelativeLayout.LayoutParams) layout.draggedView.getLayoutParams();
                        lp.topMargin = topMargin;
                        if (lp.topMargin > layout.draggedTopMargin) {
                            lp.topMargin = layout.draggedTopMargin;
                        } else if (lp.topMargin + layout.reservedHeight < 0) {
                            lp.topMargin = -layout.reservedHeight;
                        }
                        if (layout.dragListener != null) {
                            layout.dragListener.onScoll(-lp.topMargin);
                        }
                        layout.draggedView.requestLayout();
                    }
                }
            });
            animator.setDuration(200);
            animator.start();
        }
        else    //需分发触屏事件， 分发过程中不一定会调用onTouchEvent(), 会先调onInterceptTouchEvent()看看是否希望拦截当前事件
        {
            // With the header partly collapsed, vertical moves are taken through intercepted, and
            // touching is reset so a later hand-off can still happen.
            if (curHeight < 0 && (curHeight + reservedHeight)> 0)
            {
                touching = false;
                intercepted = verticalDrag;
            }
            else if (action == MotionEvent.ACTION_MOVE && verticalDrag)
            {
                // Header fully open with the finger moving up and the child at its top: the
                // children's gesture is restarted at this point and the move is consumed; the next
                // move is then intercepted because the header can still collapse.
                if (curHeight == 0)
                {
                    if (movingDown && !intercepted && !touching)
                    {
                        touching = true;
                        sendCancelAndDown(ev);
                        return true;
                    }
                }
                else    //确定接下来的每个move事件都会进入onInterceptTouchEvent()询问要不要自己处理
                {
                    // Clearing intercepted forces a fresh decision by onInterceptTouchEvent; if it
                    // would take the drag, the children first get a cancel and a new down so they
                    // let go of the gesture.
                    intercepted = false;
                    if (onInterceptTouchEvent(ev) && !touching)
                    {
                        touching = true;
                        sendCancelAndDown(ev);
                        return true;
                    }
                }
            }
        }

        //将指定的事件分发下去,自己的onTouchEvent则可能永远不被触发。。
        return super.dispatchTouchEvent(ev);
    }

    //如果选择不拦截，则后续的事件会分发给子view, 如果选择拦截，则回调自己的onTouchEvent
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (intercepted)    //已拦截，接下来事件交由自己的onTouchEvent处理。不询问。
            return true;

        int action = ev.getAction();
        int curHeight = getDraggedOffset();
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
            {
                // Both intercept rules need verticalDrag: moving up while the header can still
                // collapse, or moving down while it is not fully open.
                if (verticalDrag) {
                    if (movingDown && (curHeight + reservedHeight) > 0) { //（固定部分没有完全收起），拦截move事件用于滑动
                        intercepted = true;
                        return true;
                    }
                    if (!movingDown && (curHeight < 0)) { //（固定部分未完全展开），这时应该拦截move事件不让内部滑动
                        intercepted = true;
                        return true;
                    }
                }
                break;
            }

            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Vertical movement of the last move in pixels, written by dispatchTouchEvent and read by
     * onTouchEvent and scrollThis; positive when the finger moves up.
     */
    private int deltaY = 0;

    //只有在onInterceptTouchEvent返回true并被拦截后，后续事件才会进入此处理。
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        int curHeight = getDraggedOffset();

        switch(action)
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Clearing intercepted lets the next gesture be offered to onInterceptTouchEvent
                // again.
                intercepted = false;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                boolean sendDown = false;
                // Control goes back to the children when the header is fully collapsed and the
                // finger moves up, or fully open and the finger moves down.
                if (movingDown)
                {
                    if ((curHeight + reservedHeight) <= 0) //上固定部分已闭合， 给孩子自己玩
                        sendDown = true;
                } else if (deltaY < 0 && curHeight >= 0) //上固定部分已完全展开，交给子view处理
                {
                    sendDown = true;
                }

                if (sendDown)
                {
                    sendCancelAndDown(ev);
                    break;
                }

                if ( 0 != deltaY)
                    scrollThis();
                break;
            }
            default:
                break;
        }

        // Returns true even for events it does not act on, so the rest of an intercepted gesture
        // keeps arriving here.
        return true;
    }

    //按手指移动距离改变被拖动view的topMargin，以伸缩头部
    private void scrollThis()
    {
        if (0 != deltaY) {
            if (draggedView != null) {
                LayoutParams lp = (RelativeLayout.LayoutParams) draggedView.getLayoutParams();
                // The margin moves 1.5 times the finger distance and is then clamped: deltaY 20
                // from margin 0 gives -30, and with reservedHeight 200 it never goes below -200
                // nor above draggedTopMargin.
                lp.topMargin = (int)(lp.topMargin - 1.5 * deltaY);
                if (lp.topMargin > draggedTopMargin) {
                    lp.topMargin = draggedTopMargin;
                } else if (lp.topMargin + reservedHeight < 0) {
                    lp.topMargin = -reservedHeight;
                }
                if (dragListener != null) {
                    dragListener.onScoll(-lp.topMargin);
                }
                draggedView.requestLayout();
            }
        }
    }

    private void sendCancelAndDown(MotionEvent event)
    {
        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,  event.getX(), event.getY(), 0);
        // Going through super skips this class's dispatchTouchEvent, so the synthetic events do
        // not change lastX, lastY or the direction flags.
        super.dispatchTouchEvent(cancel);

        MotionEvent newDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
        super.dispatchTouchEvent(newDown);

        cancel.recycle();
        newDown.recycle();

        touchSimulated = true;
    }

    /**
     * Depth-first search, from the last child down, for the first visible list, RecyclerView,
     * scroll view, ScrollingView, ScrollViewGroup or WebView under (x, y), which are in parent's
     * own coordinates; returns null when none is hit.
     */
    private View findTouchedChild(View parent, int x, int y)
    {
        if (hitRect == null){
            hitRect = new Rect();
        }
        Rect frame = hitRect;

        if (parent.getVisibility() != View.VISIBLE) {
            return null;
        }

        boolean scrollableContainer = (parent instanceof AbsListView) ||
                (parent instanceof RecyclerView) ||
                (parent instanceof ScrollView) ||
                (parent instanceof ScrollingView) ||
                (parent instanceof ScrollViewGroup) ||
                (parent instanceof WebView);

        // The hit rect comes in the coordinates of parent's own parent, so shifting it by parent's
        // left and top puts it in the same space as x and y.
        parent.getHitRect(frame);
        frame.offset(-parent.getLeft(), -parent.getTop());

        if (!frame.contains(x, y)) {
            return null;
        }

        if (scrollableContainer) {
            return parent;
        }

        if (parent instanceof ViewGroup) {
            int childCount = ((ViewGroup)parent).getChildCount();
            // Adding the scroll offset before subtracting each child's position maps the point
            // into children laid out in unscrolled content space.
            x += parent.getScrollX();
            y += parent.getScrollY();

            // Only the child at the last index of a ViewPager is searched.
            if (parent instanceof android.support.v4.view.ViewPager)
            {
                if (childCount > 0)
                {
                    View child =((ViewPager) parent).getChildAt(childCount - 1);
                    View result = findTouchedChild(child, x - child.getLeft(), y - child.getTop());
                    if (result != null) {
                        return result;
                    }
                }
            }else {
                // Later children are drawn on top, so the search runs from the last index down and
                // the first hit wins.
                for (int i = childCount - 1; i >= 0; i--) {
                    View child = ((ViewGroup) parent).getChildAt(i);
                    View result = findTouchedChild(child, x - child.getLeft(), y - child.getTop());
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns true when the scrollable view under the finger cannot scroll further up or there is
     * none; any exception, for example from getChildAt(0) on a list with no rows, is logged and
     * also answered with true.
     */
    private boolean isAtTop(int screenX, int screenY) {
        try {
            View child = findTouchedChild(this,  screenX,  screenY);
            if (child == null) {
                return true;
            }

            if (child instanceof AbsListView) {
                // A list counts as at its top when its first row is within touchSlop of the top
                // padding and that row is position 0.
                int top = ((AbsListView) child).getChildAt(0).getTop();
                int paddingTop = ((AbsListView) child).getListPaddingTop();
                return (Math.abs(top - paddingTop) < touchSlop)
                        && ((AbsListView) child).getFirstVisiblePosition() == 0;
            }

            if (child instanceof RecyclerView) {
                RecyclerView.LayoutManager lm = ((RecyclerView)child).getLayoutManager();
                int firstVisiblePos = 0;
                if (lm instanceof  LinearLayoutManager) {
                    firstVisiblePos = ((LinearLayoutManager)lm).findFirstVisibleItemPosition();
                }else if (lm instanceof StaggeredGridLayoutManager) {
                    // For a staggered grid the smallest first-visible position over all spans is
                    // used, so spans reporting 2, 0 and 1 give 0; other layout managers leave the
                    // position at 0, and only the first child's offset decides.
                    int[] firstPos = ((StaggeredGridLayoutManager)lm).findFirstVisibleItemPositions(new int[((StaggeredGridLayoutManager)lm).getSpanCount()]);
                    int result = Integer.MAX_VALUE;
                    for (int pos : firstPos){
                        result = Math.min(result, pos);
                    }
                    firstVisiblePos = result;
                }
                return (Math.abs(((RecyclerView) child).getChildAt(0).getTop() - ((RecyclerView) child).getPaddingTop()) < touchSlop
                        && firstVisiblePos == 0);
            }

            if (child instanceof ScrollView) {
                return ((ScrollView) child).getScrollY() == 0;
            }

            if (child instanceof ScrollingView) {
                return ((ScrollingView) child).computeVerticalScrollOffset() == 0;
            }

            if (child instanceof ScrollViewGroup) {
                return ((ScrollViewGroup) child).getScrollHeight() == 0;
            }

            if (child instanceof WebView) {
                boolean isTop = ((WebView) child).getScrollY() == 0;
                // For a WapWebView the answer comes from its up-overscroll flag, which is reset
                // after each read.
                if (isTop && child instanceof WapWebView) {
                    isTop = ((WapWebView) child).isUpOverScroll();
                    ((WapWebView) child).resetOverScrollFlags();
                }
                return isTop;
            }
        } catch (Exception e) {
            AspLog.e(logTag, "canScroll fail, reason=" + e);
        }

        return true;
    }
}
