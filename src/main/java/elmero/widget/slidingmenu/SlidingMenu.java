package elmero.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that lies behind the content and shows when the content slides aside. The menu (the
 * behind view) takes the width less the behind offset; the content (the above view) moves by that
 * width when the menu opens. Either view may be drawn through a CanvasTransformer that gets the
 * share the menu is open (0 closed, 1 open).
 */
public class SlidingMenu extends FrameLayout {
    /** attachToActivity: the menu wraps the whole window (title bar included). */
    public static final int SLIDING_WINDOW = 0;
    /** attachToActivity: the menu wraps the activity's content view. */
    public static final int SLIDING_CONTENT = 1;

    /** The menu is at the left (the content slides right). */
    public static final int LEFT = 0;
    /** The menu is at the right (the content slides left). */
    public static final int RIGHT = 1;

    /**
     * Drags start only within the margin threshold from the menu's edge while the menu is shut,
     * and only on the content beside it while it is open.
     */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Drags start anywhere. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The view takes no drags. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int ANIMATION_MS = 250;

    /** Draws a view differently as the menu opens. */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    /** Told when the menu has closed. */
    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private CanvasTransformer mAboveTransformer;
    private CanvasTransformer mBehindTransformer;
    private OnClosedListener mOnClosedListener;
    private Drawable mShadow;
    private int mShadowWidth;
    private boolean mFadeEnabled = true;
    private float mFadeDegree = 0.66f;
    private int mBehindOffset;
    private float mBehindScrollScale = 0.33f;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mTouchModeBehind = TOUCHMODE_MARGIN;
    private int mMarginThreshold;
    private float mPercentOpen;
    /** Whether the menu came to rest open (changes when a move ends). */
    private boolean mOpen;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private VelocityTracker mVelocity;
    private float mDownX;
    private float mDownY;
    private float mDownPercent;
    private boolean mDragging;
    private boolean mTracking;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        applyPercent();
    }

    /** Makes the menu and attaches it to the activity (see attachToActivity). */
    public SlidingMenu(Activity activity, int slideStyle) {
        this(activity, null);
        attachToActivity(activity, slideStyle);
    }

    /**
     * Puts the menu into the activity: with SLIDING_CONTENT it takes the place of the content
     * view, which becomes the above view; with SLIDING_WINDOW it wraps the decor view's child.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached");
        }
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
        if (content != null) {
            parent.removeView(content);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (content != null) {
            setContent(content);
        }
    }

    public void setContent(View content) {
        mAbove.removeAllViews();
        mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        if (menu.getParent() instanceof ViewGroup) {
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
        mBehind.removeAllViews();
        mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestLayout();
    }

    public void setBehindBackgroundRes(int resId) {
        mBehind.setBackgroundResource(resId);
    }

    public void setAboveCanvasTransformer(CanvasTransformer t) {
        mAboveTransformer = t;
        invalidate();
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        mBehindTransformer = t;
        invalidate();
    }

    /** The width of the content that stays in sight when the menu is open, in pixels. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    /** How far the menu moves with the content (0: it stays, 1: it moves along). */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        applyPercent();
    }

    public void setShadowDrawable(Drawable shadow) {
        mShadow = shadow;
        mShadowWidth = shadow == null ? 0 : Math.max(shadow.getIntrinsicWidth(), 0);
        invalidate();
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
        invalidate();
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalArgumentException("mode must be LEFT or RIGHT");
        }
        mMode = mode;
        applyPercent();
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setTouchModeBehind(int mode) {
        mTouchModeBehind = mode;
    }

    public void setTouchmodeMarginThreshold(int px) {
        mMarginThreshold = px;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mOpen;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showMenu(boolean animate) {
        moveTo(1f, animate);
    }

    public void showContent(boolean animate) {
        moveTo(0f, animate);
    }

    private int menuWidth() {
        return Math.max(getWidth() - mBehindOffset, 0);
    }

    private void moveTo(final float target, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!animate || mPercentOpen == target || getWidth() == 0) {
            setPercentOpen(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mPercentOpen, target);
        mAnimator.setDuration((long) (ANIMATION_MS * Math.abs(target - mPercentOpen)));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercentOpenRaw((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    mAnimator = null;
                    setPercentOpen(target);
                }
            }
        });
        mAnimator.start();
    }

    /** Ends a move: the menu rests at the share; a menu that was open and is now shut tells the listener. */
    private void setPercentOpen(float percent) {
        boolean wasOpen = mOpen;
        setPercentOpenRaw(percent);
        mOpen = mPercentOpen > 0f;
        if (wasOpen && !mOpen && mOnClosedListener != null) {
            mOnClosedListener.onClosed();
        }
    }

    private void setPercentOpenRaw(float percent) {
        mPercentOpen = Math.max(0f, Math.min(1f, percent));
        applyPercent();
    }

    private void applyPercent() {
        int w = menuWidth();
        float sign = mMode == LEFT ? 1f : -1f;
        mAbove.setTranslationX(sign * mPercentOpen * w);
        mBehind.setTranslationX(-sign * (1f - mPercentOpen) * w * mBehindScrollScale);
        mBehind.setVisibility(mPercentOpen > 0f || mDragging ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = menuWidth();
        int l = mMode == LEFT ? 0 : right - left - w;
        mBehind.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        mBehind.layout(l, 0, l + w, bottom - top);
        applyPercent();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer t = child == mAbove ? mAboveTransformer : child == mBehind ? mBehindTransformer : null;
        if (child == mAbove && mShadow != null && mShadowWidth > 0 && mPercentOpen > 0f) {
            int x = (int) mAbove.getX();
            if (mMode == LEFT) {
                mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
            } else {
                mShadow.setBounds(x + mAbove.getWidth(), 0, x + mAbove.getWidth() + mShadowWidth, getHeight());
            }
            mShadow.draw(canvas);
        }
        if (t == null) {
            boolean r = super.drawChild(canvas, child, drawingTime);
            drawFade(canvas, child);
            return r;
        }
        int save = canvas.save();
        t.transformCanvas(canvas, mPercentOpen);
        boolean r = super.drawChild(canvas, child, drawingTime);
        drawFade(canvas, child);
        canvas.restoreToCount(save);
        return r;
    }

    private void drawFade(Canvas canvas, View child) {
        if (child == mBehind && mFadeEnabled && mPercentOpen < 1f && mBehind.getVisibility() == VISIBLE) {
            int alpha = (int) (mFadeDegree * 255 * (1f - mPercentOpen));
            canvas.save();
            canvas.clipRect(mBehind.getX(), 0, mBehind.getX() + mBehind.getWidth(), getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
    }

    // ---- dragging

    private boolean mayStartDrag(float x) {
        int w = getWidth();
        if (isMenuShowing()) {
            if (mTouchModeBehind == TOUCHMODE_NONE) {
                return false;
            }
            return mTouchModeBehind == TOUCHMODE_FULLSCREEN || onAbove(x);
        }
        switch (mTouchModeAbove) {
        case TOUCHMODE_FULLSCREEN:
            return true;
        case TOUCHMODE_MARGIN:
            return mMode == LEFT ? x <= mMarginThreshold : x >= w - mMarginThreshold;
        default:
            return false;
        }
    }

    private boolean onAbove(float x) {
        float ax = mAbove.getX();
        return x >= ax && x <= ax + mAbove.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mTracking = mayStartDrag(ev.getX());
            mDragging = false;
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPercent = mPercentOpen;
            if (mTracking) {
                startVelocity(ev);
            }
            // A tap on the content beside an open menu closes the menu, so the content takes no tap.
            return isMenuShowing() && onAbove(ev.getX());
        case MotionEvent.ACTION_MOVE:
            if (mTracking && !mDragging) {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    mDownX = ev.getX();
                }
            }
            return mDragging;
        default:
            return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking && !isMenuShowing()) {
            return false;
        }
        if (mVelocity != null) {
            mVelocity.addMovement(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mTracking) {
                return true;
            }
            if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mDragging = true;
                mDownX = ev.getX();
            }
            if (mDragging && menuWidth() > 0) {
                float sign = mMode == LEFT ? 1f : -1f;
                setPercentOpenRaw(mDownPercent + sign * (ev.getX() - mDownX) / menuWidth());
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            float target;
            if (mDragging) {
                float v = 0;
                if (mVelocity != null) {
                    mVelocity.computeCurrentVelocity(1000);
                    v = (mMode == LEFT ? 1 : -1) * mVelocity.getXVelocity();
                }
                int fling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                target = v > fling ? 1f : v < -fling ? 0f : (mPercentOpen >= 0.5f ? 1f : 0f);
            } else {
                // a tap on the content of an open menu
                target = isMenuShowing() && onAbove(ev.getX()) ? 0f : mPercentOpen > 0f ? 1f : 0f;
            }
            mDragging = false;
            mTracking = false;
            if (mVelocity != null) {
                mVelocity.recycle();
                mVelocity = null;
            }
            moveTo(target, true);
            return true;
        default:
            return true;
        }
    }

    private void startVelocity(MotionEvent ev) {
        if (mVelocity != null) {
            mVelocity.recycle();
        }
        mVelocity = VelocityTracker.obtain();
        mVelocity.addMovement(ev);
    }
}
