/*
 * Lays out a vertical container whose first child is a header hidden above the top edge by a
 * negative top margin, and whose second child holds the scrollable content. onInterceptTouchEvent
 * takes over a mostly vertical downward move when canScroll finds the content at its top, and
 * onTouchEvent then drags the header by changing its top margin in doMovement. On release, a
 * positive margin switches to REFRESHING and refresh() scrolls the margin to 0 and posts
 * onRefresh; otherwise the Scroller animates the header back up. computeScroll copies each
 * Scroller step into the header's margin, and finishRefresh hides the header again. The shared
 * status field decides whether onMeasure repositions the header and whether touches are handled at
 * all.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import elmero.uiframe.webview.WapWebView;
import elmero.util.AspLog;

/**
 * 下拉刷新Layout
 *
 */

public class PullRefreshLayout extends LinearLayout {
	private static final String TAG = "PullRefreshLayout";

	/**
	 * 状态
	 */
	private Status status = Status.NORMAL;

	/**
	 * Kept only to build the Scroller in the constructors.
	 */
	private Context context;

	/**
	 * pullView为刷新View
	 */
	private View pullView;

	/**
	 * Scroller
	 */
	private Scroller scroller;

	/**
	 * 下拉监听
	 */
	private RefreshListener refreshListener;

	/**
	 * 刷新最后一次移动的x轴坐标
	 */
	private int lastTouchX;
	/**
	 * 刷新最后一次移动的y轴坐标
	 */
	private int lastTouchY;

	/**
	 * 位于AbsListView内、通过startActionModeForChild请求ActionMode的子控件
	 * 在onMeasure中，若该控件是有选中内容的TextView，则不重置刷新View的布局；否则处理后将其清空
	 */
	private View listChild;

	/**
	 * <p/>
	 * 刷新状态枚举
	 *
	 */
	public static enum Status {
		/**
		 * Header hidden: onMeasure sets its top margin to minus its measured height.
		 */
		NORMAL,
		/**
		 * Set by doMovement; onMeasure leaves the dragged margin untouched in this state.
		 */
		DRAGGING,
		/**
		 * Header shown at margin 0; onTouchEvent ignores all touches in this state.
		 */
		REFRESHING
	}

	/**
	 * <p/>
	 * 下拉刷新监听接口
	 *
	 * @see elmero.uiframe.widget.PullRefreshLayout
	 */
	public static interface RefreshListener {

		/**
		 * Posted by refresh() after the scroll of the header to margin 0 has started.
		 */
		public void onRefresh(PullRefreshLayout pullRefreshLayout);

		public void onRefreshComplete(boolean needAnimation);

		/**
		 * Called by doMovement with the raw finger delta when the header's margin ends above 0.
		 */
		public void dragUp(int diff);

		/**
		 * Called by doMovement with the raw finger delta when the header's margin ends at 0 or
		 * below.
		 */
		public void dragDown(int diff);
	}

	/**
	 * Measures once, then resets the header's margin from status and measures again so the new
	 * margin counts. Example: a header measured at 120 px in NORMAL gets topMargin -120, which
	 * places it fully above the top edge.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		boolean needResetLayout = true;
		// While listChild is a TextView with a selection, nothing is reset and listChild is kept.
		if (listChild == null || !(listChild instanceof TextView) || !((TextView)listChild).hasSelection()) {
			if (listChild == null) {
				// The header is always child 0, so at least one child must exist and its params
				// must be LinearLayout params.
				pullView = this.getChildAt(0);
				LayoutParams lp = (LayoutParams) pullView.getLayoutParams();

				if (status == Status.NORMAL) {
					/** 此处按理将异步刷新的控件作为第一个控件，可修改此处 **/
					lp.topMargin = -pullView.getMeasuredHeight();
					lp.gravity = Gravity.CENTER;
				} else if (status == Status.REFRESHING) {
					lp.topMargin = 0;
					lp.gravity = Gravity.CENTER;
				} else {
					// DRAGGING keeps the margin the finger produced, so a relayout during a drag
					// does not snap the header.
					needResetLayout = false;
				}

				if (needResetLayout) {
					pullView.setLayoutParams(lp);
					// Second measure, because the margin change alters the layout of the children.
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			// A recorded child that has no selection is dropped here, so the next measure resets
			// the header normally.
			if (listChild != null) {
				listChild = null;
			}
		}
	}

	/**
	 * Walks up from the requesting view; if any ancestor is an AbsListView, the view is stored in
	 * listChild for onMeasure. The default action mode handling still runs in every case.
	 */
	public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback) {
		boolean needSetChild = false;
		if (originalView != null) {
			ViewParent parent = originalView.getParent();
			while (parent != null) {
				if (parent instanceof AbsListView) {
					/** 此处需要判断子节点是否可被滑动，可被滑动则认为是刷新的基准子节点 **/
					needSetChild = true;
					break;
				}
				parent = parent.getParent();
			}
		}

		if (needSetChild) {
			listChild = originalView;
		}
		return super.startActionModeForChild(originalView, callback);
	}

	public PullRefreshLayout(Context context) {
		super(context);
		this.context = context;
		scroller = new Scroller(this.context);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scroller = new Scroller(this.context);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// 正在刷新时不处理滑动事件
		if (status == Status.REFRESHING) {
			return false;
		}
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		boolean result;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AspLog.i(TAG, "MotionEvent.ACTION_DOWN");
				// ACTION_DOWN only reaches here when no child consumed it; otherwise
				// onInterceptTouchEvent already stored the start point.
				lastTouchY = y;
				lastTouchX = x;
				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
				AspLog.i(TAG, "MotionEvent.ACTION_MOVE");
				// Finger delta since the previous event, positive when moving down; doMovement
				// applies 30% of it.
				int m = y - lastTouchY;
				doMovement(m);
				lastTouchY = y;
				lastTouchX = x;
				result = true;
				break;
			case MotionEvent.ACTION_UP:
				AspLog.i(TAG, "MotionEvent.ACTION_UP");

				LayoutParams lp = (LayoutParams) pullView.getLayoutParams();
				// A positive margin on release means the header was pulled fully into view, so a
				// refresh starts.
				if (lp.topMargin > 0) {
					status = Status.REFRESHING;
					AspLog.i(TAG, "fling ----->REFRESHING");
					refresh();
				} else {
					AspLog.i(TAG, "fling ----->NORMAL");
					status = Status.NORMAL;
					int top = ((LayoutParams) pullView.getLayoutParams()).topMargin;
					int start = top;
					// Scroll target is top minus the header height. Example: top -40 and height
					// 120 give a target of -160, which computeScroll clamps to -120.
					int dis = -pullView.getMeasuredHeight();
					AspLog.i(TAG, "returnInitState top = " + top);
					scroller.startScroll(0, start, 0, dis);
					invalidate();
				}
				result = true;
				break;
			default:
				result = true;
		}
		return result;
	}

	/**
	 * Returns true only on a move, so later events of the gesture go to onTouchEvent. The start
	 * point is updated on every move, so dy is the per-event delta. Example: dy 12, dx 3 with the
	 * content at its top intercepts, while a slow pull of 8 px per event never does.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int y = (int) ev.getRawY();
		int x = (int) ev.getRawX();
		int dy, dx;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = y;
				lastTouchX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				dy = y - lastTouchY;
				dx = x - lastTouchX;
				/**
				 * 所有节点均需要兼容，应确保父节点直属的子节点必须为刷新view
				 */
				lastTouchY = y;
				lastTouchX = x;

				if (dy > 10 && canScroll() && Math.abs(dx) < Math.abs(dy)) {
					AspLog.i(TAG, "canScroll");
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * 进入刷新操作
	 */
	public void refresh() {
		// Animates the header's margin from its current value to 0. The listener is notified
		// through post, so it runs after the current event handling returns.
		AspLog.i(TAG, " ---> refresh()");
		int top = ((LayoutParams) pullView.getLayoutParams()).topMargin;
		int start = top;
		// Example: top 30 gives dis -30, so the scroll runs from 30 to 0.
		int dis = 0 - top;

		scroller.startScroll(0, start, 0, dis);
		invalidate();
		post(new Runnable() {

			@Override
			public void run() {
				if (refreshListener != null) {
					refreshListener.onRefresh(PullRefreshLayout.this);
				}
			}
		});
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs. postInvalidate schedules the
		// next frame, which calls this method again.
		if (scroller.computeScrollOffset()) {
			AspLog.i(TAG, "----->computeScroll()");

			int currY = scroller.getCurrY();
			LayoutParams lp = (LayoutParams) pullView.getLayoutParams();
			// Clamped so the header never moves further up than its own height.
			lp.topMargin = Math.max(currY, -pullView.getMeasuredHeight());
			pullView.setLayoutParams(lp);
			postInvalidate();
		}
	}

	/**
	 * 处理滑移移动效果
	 *
	 * @param m 移动位置
	 */
	protected void doMovement(int m) {
		// Example: top -120 and m 50 give -120 + 15 = -105; the int cast truncates toward zero, so
		// m 3 from -120 gives -119.
		if (pullView != null) {
			pullView.setVisibility(VISIBLE);
			status = Status.DRAGGING;
			LayoutParams lp = (LayoutParams) pullView.getLayoutParams();
			int top = lp.topMargin;
			int newTop = (int) (top + m * 0.3f);
			lp.topMargin = newTop;
			pullView.setLayoutParams(lp);

			pullView.invalidate();
			invalidate();

			// The sign of the new margin, not the finger direction, chooses which callback runs.
			if (lp.topMargin > 0) {
				if (null != refreshListener) {
					refreshListener.dragUp(m);
				}
			} else {
				if (null != refreshListener) {
					refreshListener.dragDown(m);
				}
			}
		}
	}

	/**
	 * 为下拉刷新view注册监听
	 * <p/>
	 *
	 * @param refreshListener
	 */
	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束
	 */
	public void finishRefresh(View view) {
		// Reads child 0 again as the header and animates its margin down by the header's height,
		// which computeScroll clamps. The status becomes NORMAL at once, not when the animation
		// ends.
		AspLog.i(TAG, "------->finishRefresh()");
		this.pullView = this.getChildAt(0);
		int top = ((LayoutParams) pullView.getLayoutParams()).topMargin;
		int start = top;
		int dis = -pullView.getMeasuredHeight();
		scroller.startScroll(0, start, 0, dis);
		invalidate();
		status = Status.NORMAL;
	}

	/**
	 * 检测是否可以滑动
	 * <p/>
	 *
	 * @return 是否可以
	 */
	private boolean canScroll() {
		// Finds the content view under child 1 and reports whether it is scrolled to its top. Any
		// exception thrown by these checks yields false.
		try {
			int count = this.getChildCount();
			View child = null;
			if (count > 1) {
				child = findScrollableView(this.getChildAt(1));
			}

			/**
			 * 最典型的是ListView可滑动并且第一个item为0,同时listPadding减去临近的top大小小于3
			 */
			if (child == null) {
				return false;
			} else if (child instanceof AbsListView) {
				// The first item must be at position 0, with its top within 3 px of the list's top
				// padding. An empty list makes getChildAt(0) null, and the resulting exception is
				// caught as false.
				return ((AbsListView) child).getFirstVisiblePosition() == 0 &&
						Math.abs(((AbsListView) child).getChildAt(0).getTop() - ((AbsListView) child).getListPaddingTop()) < 3;
			} else if (child instanceof ScrollView) {
				return ((ScrollView) child).getScrollY() == 0;
			} else if (child instanceof ScrollingView) {
				return ((ScrollingView) child).computeVerticalScrollOffset() == 0;
			} else if (child instanceof ScrollViewGroup) {
				return ((ScrollViewGroup) child).getScrollHeight() == 0;
			} else if (child instanceof WebView) {
				boolean canScroll = ((WebView) child).getScrollY() == 0;
				// For a WapWebView the result also depends on isUpOverScroll, and its flags are
				// reset after every check.
				if (canScroll && ((WebView) child) instanceof WapWebView) {
					canScroll = ((WapWebView) ((WebView) child)).isUpOverScroll();
					((WapWebView) ((WebView) child)).resetOverScrollFlags();
				}
				return canScroll;
			} else {
				return false;
			}
		} catch (Exception e) {
			AspLog.e(TAG, "canScroll fail, reason=" + e);
			return false;
		}
	}

	/**
	 * 从后向前查找可滑动的子控件，ViewPager只查找最后一个子控件
	 *
	 * @param v 起始控件
	 * @return 可滑动的控件，找不到时为null
	 */
	private View findScrollableView(View v) {
		// Depth-first search that returns the first scrollable view it meets, trying children from
		// last to first. A ViewPager is searched only through its last child, and null means
		// nothing was found.
		if (v instanceof AbsListView || v instanceof ScrollView || v instanceof ScrollingView ||
				v instanceof ScrollViewGroup || v instanceof WebView) {
			return v;
		}
		View listView = null;
		if (v instanceof ViewGroup) {
			final int count = ((ViewGroup) v).getChildCount();
			if (v instanceof ViewPager) {
				if (count > 0) {
					listView = findScrollableView(((ViewPager) v).getChildAt(count - 1));
				}
			} else if (count > 0) {
				for (int i = count - 1; i >= 0; i--) {
					listView = findScrollableView(((ViewGroup) v).getChildAt(i));
					if (listView != null)
						break;
				}
			}
		}
		return listView;
	}

	/**
	 * 根据dip返回对应的pixel
	 *
	 * @param context 上下文
	 * @param dip     dip值
	 * @return pixels值
	 */
	public static int getPixelByDip(Context context, int dip) {
		// Adds 0.5 before truncating to round. Example: density 1.5 and 3 dip give 4.5 + 0.5 = 5
		// px.
		return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5F);
	}

	/**
	 * @param model  刷新状态
	 */
	public void setModel(Status model) {
		// Changes only the state; the header's margin follows at the next onMeasure.
		status = model;
	}
}
