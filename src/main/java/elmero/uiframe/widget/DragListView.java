/*
 * A ListView that hands vertical drags to an enclosing scroll parent and keeps text input focus
 * sane while scrolling. Set through setScrollParent, that parent's scroll height and reversed
 * height decide on each move whether the gesture leaves the list: the list then ends its own
 * gesture with a synthetic up and starts one in the parent with a synthetic down. layoutChildren
 * saves and restores the input-method TextView across relayout, and onScroll hides the soft
 * keyboard once that TextView has left the list. setHeaderView wraps the list and its header in a
 * ScrollViewGroup placed where the list stood.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import elmero.uiframe.R;

@Deprecated
public class DragListView extends ListView implements AbsListView.OnScrollListener{
	/**
	 * Reset on each move, so dY is the step since the previous event, not since the touch began.
	 */
	private float downX,downY;
	/**
	 * 0 means the drag belongs to the scroll parent, 1 that the list keeps it.
	 */
	private int intercept = 0;
	private ViewParent scrollParent;
	private View headerView;
	/**
	 * The listener callers set; this view stays the real scroll listener and forwards to it.
	 */
	private AbsListView.OnScrollListener wrappedScrollListener;
	public DragListView(Context context) {
		super(context);
		// Uses super because the override below would store this view as its own wrapped listener.
		super.setOnScrollListener(this);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	private TextView focusedTextView;
	private TextView pendingFocusView;
	private String logTag = "DragListView";
	
	private boolean isDescendant(View v){
		if(v==null)
			return false;
		ViewParent parent = v.getParent();
		while(parent != null){
			if(parent == this)
				return true;
			parent = parent.getParent();
		}
		return false;
	}
	
	@Override
	protected void layoutChildren() {
		int count = getChildCount();
		TextView selected = null;
		// 只记录当前作为输入法目标的TextView
		for(int i = 0;i < count;i++){
			View child = getChildAt(i);
			View focus = child.findFocus();
			if(focus != null && focus instanceof TextView && ((TextView)focus).isInputMethodTarget()){
				selected = (TextView)focus;
				break;
			}
		}

		// Focus is cleared before layout so relayout does not move it, then given back below.
		if(selected != null){
			pendingFocusView = selected;
			clearFocus();
		}
		
		focusedTextView = null;
		super.layoutChildren();
		// If the view is no longer inside the list, pendingFocusView stays set and is tried again
		// on the next layout.
		if(isDescendant(pendingFocusView)){
			pendingFocusView.requestFocus();
			pendingFocusView = null;
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.wrappedScrollListener = l;
		super.setOnScrollListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	public void setScrollParent(ViewParent scrollParent){
		this.scrollParent = scrollParent;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int action = event.getAction();
		float curX = event.getX();
		float curY = event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = curX;
			downY = curY;
			intercept = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			int top = 0;
			int scrollHeight = 0;
			float dY = curY - downY;
			int string_offset = (int)dY;
			if(scrollParent != null && scrollParent instanceof IDragView){
				IDragView dragView = (IDragView) scrollParent;
				scrollHeight = dragView.getScrollHeight();
				top = dragView.getReversedHeight();
			}
			
			downX = curX;
			downY = curY;
			// Example: a downward step (dY > 0) with the parent's scroll height at least its
			// reversed height and the list at its top goes to the parent; an upward step with
			// scroll height 0 or less does too; anything else stays with the list.
			if(scrollHeight >= top && string_offset > 0 && isScrollTop()){
				intercept = 0;
			}else if(scrollHeight <= 0 && string_offset < 0){
				intercept = 0;
			}else{
				intercept = 1;
			}
			
			if(intercept == 0){
				if(scrollParent != null && scrollParent instanceof ViewGroup){
					// A synthetic up ends the list's own gesture before the parent gets a new one.
					MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_UP,event.getX(),event.getY(),0);
					dispatchTouchEvent(upEvent);
					upEvent.recycle();
					Log.d(logTag, "dispatch event down event");
					float y = event.getRawY();
					float x = event.getRawX();
					int[] pos = new int[2];
					((View)scrollParent).getLocationOnScreen(pos);
					// Raw screen coordinates minus the parent's screen position give the
					// parent-local point; a raw y of 500 with the parent at screen y 200 becomes
					// 300.
					y -= pos[1];
					x -= pos[0];
					MotionEvent rawEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN,x,y,0);
					((ViewGroup)scrollParent).dispatchTouchEvent(rawEvent);
					rawEvent.recycle();
					// Returning false leaves the rest of the gesture to the parent; without a
					// ViewGroup parent the move falls through to normal list handling.
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			intercept = 0;
			downX = curX;
			downY = curY;
			break;
		}
		try {
			// Exceptions from list touch handling are swallowed and the event counts as unhandled.
			handled = super.onTouchEvent(event);			
		} catch (Exception e) {
			// 忽略触摸事件处理中的异常
		}
		return handled;
	}
	
	public boolean isScrollTop(){
		try {			
			// With one child or none the list counts as at its top; otherwise the first item must
			// be first visible and its top within 3 px of the top padding, e.g. top 12 against
			// padding 10.
			if(getChildCount() <= 1)
				return true;
			else if(Math.abs(getChildAt(0).getTop() - getListPaddingTop()) < 3 && getFirstVisiblePosition() == 0)
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 设置ListView的Header,这个方法的作用是为了解决ListView设置header后，在listView中间使用输入法拉动ListView使得输入法不能收刀的问题。
	 * 设置header后会给DragListView外面添加一个ScrollViewGroup作为容器。
	 * 如果需要设置headerview,务必使用DragListView的setHeaderView方法，而不是addHeaderView,否则会出现设置不成功或者引起其他未定义的错误。
	 * @param resId
	 */
	public void setHeaderView(int resId){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The list must already have a ViewGroup parent; it supplies layout params for inflation
		// without attaching the header.
		ViewGroup topContainer = (ViewGroup)getParent();
		View headerView = inflater.inflate(resId, topContainer,false);
		setHeaderView(headerView);
	}
	
	/**
	 * 设置ListView的HeaderView,这个方法的作用是为了解决ListView设置header后，在listView中间使用输入法拉动ListView使得输入法不能收刀的问题。
	 * 设置header后会给DragListView外面添加一个ScrollViewGroup作为容器。
	 * 如果需要设置headerview,务必使用DragListView的setHeaderView方法，而不是addHeaderView,否则会出现设置不成功或者引起其他未定义的错误。
	 * @param headerView
	 */
	public void setHeaderView(View headerView){
		this.headerView = headerView;
		ViewGroup topContainer = (ViewGroup)getParent();
		// Once wrapped, only the stored header changes; the container's children are left as they
		// are.
		if(topContainer instanceof ScrollViewGroup)
			return;
		
		int pos = topContainer.indexOfChild(this);
		ViewGroup.LayoutParams params = getLayoutParams();
		
		ScrollViewGroup container = new ScrollViewGroup(getContext());
		// The list's index and layout params are read first so the container can take its exact
		// place.
		topContainer.removeViewInLayout(this);
		
		if(this.headerView != null)
			container.addView(this.headerView);
		container.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setId(R.id.scrollviewgroup);
		// The container inherits the list's old params, while the list fills the container.
		topContainer.addView(container, pos, params);
	}
	
	public View getHeaderView(){
		return headerView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(wrappedScrollListener != null)
			wrappedScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(wrappedScrollListener != null)
			wrappedScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// The focused TextView is remembered across scrolls so it can be checked after it leaves
		// the list.
		View focus = findFocus();
		if(focus != null && focus instanceof TextView)
			focusedTextView  = (TextView) focus;
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// A remembered TextView no longer inside the list loses selection and focus, and the soft
		// keyboard is hidden.
		if(imm != null && focusedTextView != null && !isDescendant(focusedTextView)){
			focusedTextView.setSelected(false);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			view.clearFocus();
			focusedTextView = null;
		}
	}
	
}
