/*
 * Watches its own touch stream to decide on each move whether the gesture is mostly horizontal or
 * vertical, then tells every ViewGroup ancestor whether it may intercept. The intercept mode picks
 * which direction this layout keeps for its children, and the other direction is left to the
 * ancestors. Events always go on to the normal dispatch afterwards, so this layout never consumes
 * them itself.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.util.Utils;

public class GestureInterceptRelativeLayout extends RelativeLayout{

  public static int Direction_LEFTRIGHR = 0;
  public static int Direction_TOPBOTTOM = 1;
  private int mDirecton = -1;
  private float mLastX;
  private float mLastY;
  /**
   * Field initialisers run after the super constructor, so getContext() is already set here; these
   * 2dp bias the decision toward vertical.
   */
  public int Offset = Utils.dip2px(getContext(), 2);
  private InterceptMode mInterceptmode = InterceptMode.top_bottom_intercept;
  
  public static enum InterceptMode{
    left_right_intercept,
    top_bottom_intercept,
  };

  public GestureInterceptRelativeLayout(Context context) {
    super(context);
  }

  public GestureInterceptRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GestureInterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setInterceptMode(InterceptMode mode) {
    mInterceptmode = mode;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        mLastX = ev.getX();
        mLastY = ev.getY();
        break;
      }

      case MotionEvent.ACTION_MOVE: {

        // Distances are measured from the previous event, not from the down point, since mLastX
        // and mLastY are updated on every move.
        float offsetX = Math.abs(ev.getX() - mLastX);
        float offsetY = Math.abs(ev.getY() - mLastY);

        // Horizontal wins only by more than Offset: with Offset 4px, dx 10 and dy 5 is horizontal
        // (6 > 5), while dx 8 and dy 5 is vertical.
        if (offsetX - Offset > offsetY) {
          mDirecton = Direction_LEFTRIGHR;
        } else {
          mDirecton = Direction_TOPBOTTOM;
        }

        if (mDirecton == Direction_LEFTRIGHR) {
          
          // In this mode a horizontal drag is kept for the children, while vertical drags are
          // handed back to the ancestors below.
          if(mInterceptmode == InterceptMode.top_bottom_intercept) {
          requestParentDisallowIntercept(this, true);
          }
          
          if(mInterceptmode == InterceptMode.left_right_intercept) {

            requestParentDisallowIntercept(this, false);
          } 
        } else {
          
          
          if(mInterceptmode == InterceptMode.top_bottom_intercept) {
            requestParentDisallowIntercept(this, false);
            }
            
            if(mInterceptmode == InterceptMode.left_right_intercept) {

              requestParentDisallowIntercept(this, true);
            }
        } 
        mLastX = ev.getX();
        mLastY = ev.getY();
        break;
      }

      case MotionEvent.ACTION_UP: {
        // Lifting the finger lets the ancestors intercept again whatever the mode.
        requestParentDisallowIntercept(this, false);
        mLastX = ev.getX();
        mLastY = ev.getY();
        break;
      }
    }

    return super.dispatchTouchEvent(ev);

  }

  /**
   * Walks up through every ViewGroup parent, setting the same flag on each until it reaches a
   * parent that is not a ViewGroup, or the root.
   */
  public void requestParentDisallowIntercept(ViewGroup view, boolean disallow) {
    if (view != null) {
      ViewParent parent = view.getParent();
      if (parent != null && parent instanceof ViewGroup) {
        ((ViewGroup) parent).requestDisallowInterceptTouchEvent(disallow);
        requestParentDisallowIntercept(((ViewGroup) parent), disallow);
      }
    }
  }
}
