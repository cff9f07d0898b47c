/*
 * Pull-to-refresh container that stops intercepting move gestures when another PullRefreshLayout
 * sits anywhere below it or when the hosting HomeActivity has child activities open, so those
 * moves reach the children. Every other event, and moves in any other state, go to the parent
 * class's interception logic.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.home.HomeActivity;

import elmero.uiframe.widget.PullRefreshLayout;

//本控件继承于PullRefreshLayout,主要重写onInterceptTouchEvent (MotionEvent ev)方法,对事件流进行拦截
public class PullRefreshLayoutNew extends PullRefreshLayout {

	public PullRefreshLayoutNew(Context context) {
		super(context);
	}

	public PullRefreshLayoutNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only moves are filtered, so down, up and cancel events always go through super.
		if(ev.getAction() == MotionEvent.ACTION_MOVE) {
	        	boolean has = false;
	            // Stops at the first direct child whose subtree holds a PullRefreshLayout; with no
	            // children, has stays false.
	            for (int i = 0; i < this.getChildCount(); i++) {
	            	has = hasPullRefreshInner(this.getChildAt(i));
	                if (has)
	                    break;
	            }
			
            //内部已有PullRefreshLayout或当前有二级页面时,不拦截移动事件
            if (has || !IsHome()) {
	            return false;
            } 
		}
        return super.onInterceptTouchEvent(ev);
	}
	/**
     * 是否当前[画面]没有二级页面
     */
    private boolean IsHome() {
    	// The context must be a HomeActivity; a child count of 1, for example, makes this false,
    	// which blocks interception of moves.
    	HomeActivity h = (HomeActivity)this.getContext();
        return h != null && h.getChildActivityCount() == 0;
    }
    
    /**
     * Depth-first search that starts from the children, not from this layout; a leaf that isn't a
     * ViewGroup gives false, and any PullRefreshLayout, including subclasses, ends the search with
     * true.
     */
    private boolean hasPullRefreshInner(View v) {
        if (v instanceof ViewGroup) {
        	ViewGroup vg = (ViewGroup)v;
	        if(vg instanceof PullRefreshLayout) {
				return true;
	        }
	        
			for (int i = 0; i < vg.getChildCount(); i++) {
				if (hasPullRefreshInner(vg.getChildAt(i))){
					return true;
				}
			}
        }     
        return false;
    }
}
