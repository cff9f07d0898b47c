/*
 * Draws a foreground drawable over a LinearLayout's children after they are drawn, using a
 * drawable, alpha and ignored-child id read from the OverlayLayout styleable. The foreground
 * follows the layout's drawable state, and the layout takes states from its children, except for
 * the one child whose id is set through setNoRefreshDrawableStateChildId. Its bounds are
 * recomputed lazily: onLayout and onSizeChanged raise mBoundChanged, and the next drawFg resets
 * the rectangle to the measured size. The jump-to-current-state methods are fetched by reflection
 * once, at class load.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.zendarel.miguhui.R;

import java.lang.reflect.Method;

import elmero.util.AspLog;
import elmero.util.ReflectHelper;

/**
 * A LinearLayout that draws an optional foreground drawable over its
 * children. The foreground's alpha is taken from the layout attributes.
 */
public class LinearLayoutOverlay extends LinearLayout implements
		CardViewContainer {

	private static final String TAG = "LinearLayoutOverlay";

	private Drawable mForeground;
	private final Rect mBound = new Rect();
	private boolean mBoundChanged = false;
	private int mNoRefreshDrawableStateChildId = -1;
	/**
	 * Shared by all instances; below API 11 both stay null and are still passed to
	 * ReflectHelper.callMethod.
	 */
	private static Method mJumpDrawablesToCurrentState, mJumpToCurrentState;
	static {
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {// 11是3.0版本的API level
			mJumpDrawablesToCurrentState = ReflectHelper
					.getDeclaredMethod(View.class,
							"jumpDrawablesToCurrentState");
			mJumpToCurrentState = ReflectHelper
					.getDeclaredMethod(DrawableContainer.class,
							"jumpToCurrentState");
		} else {
			mJumpDrawablesToCurrentState = null;
			mJumpToCurrentState = null;
		}
	}

	/**
	 * Lets callers switch the foreground off without removing it; dispatchDraw checks it on each
	 * draw.
	 */
	private boolean mDrawOverLay = true;

	/**
	 * This constructor skips init, so it gets no foreground and does not force state propagation,
	 * focusability or clickability.
	 */
	public LinearLayoutOverlay(Context context) {
		super(context);
	}

	/**
	 * defStyle is ignored; delegating to the two-argument constructor makes sure init still runs.
	 */
	public LinearLayoutOverlay(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public LinearLayoutOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context ctx, AttributeSet attrs) {

		TypedArray a = ctx.obtainStyledAttributes(attrs,
				R.styleable.OverlayLayout);
		// Styleable index 2 is the child id whose state changes are ignored, and -1 means none.
		mNoRefreshDrawableStateChildId = a.getResourceId(2, -1);

		// The float at index 1 is scaled to 0..255, e.g. 0.5 gives 127 after truncation; the
		// default 1 gives 255.
		int alpha = (int) (a.getFloat(1, 1f) * 255);
		mForeground = a.getDrawable(0);

		if (mForeground != null) {
			setForegroundDrawable(mForeground);
			mForeground.setAlpha(alpha);
		}

		a.recycle();

		// Child states flow into this layout's drawable state, so pressing a child can change the
		// foreground's state; focusable and clickable let the layout take pressed and focused
		// states itself.
		if (!addStatesFromChildren()) {
			setAddStatesFromChildren(true);
		}
		if (!isFocusable()) {
			setFocusable(true);
		}
		if (!isClickable()) {
			setClickable(true);
		}
	}
	
	public void setDrawOverLay(boolean overlay){
		mDrawOverLay = overlay;
	}

	public Drawable getForegroundDrawable() {
		return mForeground;
	}

	public void setForegroundDrawable(Drawable foregroundDrawable) {

		// The old drawable's callback is cleared and its scheduled frames cancelled, so it no
		// longer invalidates this view.
		if (foregroundDrawable != mForeground) {
			if (mForeground != null) {
				mForeground.setCallback(null);
				unscheduleDrawable(mForeground);
			}

			// The new drawable gets this view as callback, so animations can redraw it, and it
			// receives the current state at once.
			if (foregroundDrawable != null) {
				setWillNotDraw(false);
				foregroundDrawable.setCallback(this);
				if (foregroundDrawable.isStateful()) {
					foregroundDrawable.setState(getDrawableState());
				}
			} else {
				setWillNotDraw(true);
			}

			mForeground = foregroundDrawable;
			invalidate();
		}

	}

	@Override
	public void setNoRefreshDrawableStateChildId(int child) {
		mNoRefreshDrawableStateChildId = child;
		invalidate();
	}

	@Override
	public int getNoRefreshDrawableStateChildId() {
		return mNoRefreshDrawableStateChildId;
	}

	/**
	 * Snaps children, the background and a DrawableContainer foreground to their current state
	 * without transition animations, all through the reflected methods.
	 */
	public void jumpDrawablesToCurrentState() {
		callParent();
		if (mForeground != null) {
			if (mForeground instanceof DrawableContainer) {
				ReflectHelper.callMethod(mForeground, mJumpToCurrentState);
			}
		}
	}

	private void callParent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ReflectHelper.callMethod(child, mJumpDrawablesToCurrentState);
		}
		Drawable backgroundDrawable = getBackground();
		if (backgroundDrawable != null
				&& backgroundDrawable instanceof DrawableContainer) {
			ReflectHelper.callMethod(backgroundDrawable, mJumpToCurrentState);
		}
	}

	@Override
	public void childDrawableStateChanged(View child) {
		// When the changed child has the configured id, the parent's drawable state is not
		// refreshed, so that child's presses don't light up the foreground.
		if (mNoRefreshDrawableStateChildId != -1
				&& mNoRefreshDrawableStateChildId == child.getId()) {
			return;
		}
		super.childDrawableStateChanged(child);
	}

	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Keeps the foreground's state in step with the layout's state, e.g. pressed, and redraws
		// it.
		if ((mForeground != null) && mForeground.isStateful()) {
			mForeground.setState(getDrawableState());
			invalidate();
		}
	}

	/**
	 * Calling verifyDrawable in order to make my foreground drawable capable of
	 * handling animated drawable.
	 * 
	 */
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who) || (who == mForeground);
	}

	/**
	 * Called when layout is changed.
	 * 
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only raises the flag; the bounds are recomputed when the foreground is next drawn.
		mBoundChanged = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mBoundChanged = true;
	}

	/**
	 * Draw foreground overlay
	 * 
	 */
	private final void drawFg(Canvas canvas) {
		if (mForeground != null) {
			final Rect bound = mBound;
			final Drawable foreground = mForeground;
			try {
				if (mBoundChanged) {
					mBoundChanged = false;
					// The foreground covers the whole view, from (0,0) to the measured width and
					// height.
					bound.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
				}

				foreground.setBounds(bound);
				foreground.draw(canvas);
			} catch (Exception e) {
				AspLog.w(TAG, "draw", e);
			}
		}
	}

	/*
	 * Draw children then overlay foreground drawable
	 * 
	 */
	public void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the foreground lands on top of them.
		super.dispatchDraw(canvas);
		if (mDrawOverLay) {
			drawFg(canvas);
		}
	}

}
