/*
 * Shows an overlay window holding one dummy view that a property animation moves and shrinks
 * toward a target view. The static startSlideAnim picks the target, fetches the instance cached
 * for the application context and calls startSildeAnim. startSildeAnim first adds or re-shows the
 * overlay through showWindow, then hands both views to the inner ContentViewEx. When an animation
 * ends, ContentViewEx hides the overlay, frees the dummy's bitmap background, notifies the
 * optional SlideAnimationListener and, for an Activity context, destroys a cached instance. The
 * window manager, layout params, overlay view and display metrics are created lazily on first
 * show; destroy clears the window manager and overlay view.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsoluteLayout;

import cn.zendarel.miguhui.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import elmero.uiframe.baseactivity.TabFrameActivity;
import elmero.util.AspLog;
import elmero.util.Utils;

/**
 * Shows a per-context overlay window in which a dummy view flies from a clicked view toward a
 * target view. Instances are cached per context in a weak map, each held by a weak reference since
 * it holds its context, so an entry lasts only while its context key is still reachable.
 */
public class SlideAnotherView
{
    private static final boolean DBG = false;
    private static final WeakHashMap<Context, WeakReference<SlideAnotherView>> mSildeAnotherViews = new WeakHashMap<Context, WeakReference<SlideAnotherView>>();

    /**
     * Unwraps a TabFrameActivity to its current child activity, then returns the instance cached
     * for that context. A new instance is created and cached when none is mapped or its weak
     * reference has been cleared, so the same context yields the same object only while something
     * else still holds it strongly.
     */
    public static SlideAnotherView getInstance(Context context)
    {
        if (context instanceof TabFrameActivity)
        {
            context = ((TabFrameActivity) context).getCurrentActivity();
        }

        WeakReference<SlideAnotherView> ref = mSildeAnotherViews.get(context);
        SlideAnotherView sildeAnotherView = ref == null ? null : ref.get();
        if (sildeAnotherView == null)
        {
            sildeAnotherView = new SlideAnotherView(context);
            mSildeAnotherViews.put(context, new WeakReference<SlideAnotherView>(sildeAnotherView));
        }
        return sildeAnotherView;
    }

    /**
     * Returns null when the current activity has its own nav_bar. Otherwise it returns the root
     * activity's navBar, or null if that view is missing or not VISIBLE; INVISIBLE and GONE both
     * count as hidden.
     */
    private static View getSlideToView(Activity rootActivity, Activity activity)
    {
        View toView = null;
        if (toView == null)
        {
            // No target when the activity has its own nav_bar
            toView = activity.findViewById(R.id.nav_bar);
            if (toView != null)
            {
                toView = null;
            } else
            {
                toView = rootActivity.findViewById(R.id.navBar);
            }
        }

        if (toView != null && toView.getVisibility() != View.VISIBLE)
        {
            toView = null;
        }

        return toView;
    }

    /**
     * Throws NullPointerException for a null clickView. When getSlideToView finds no target it
     * logs and returns without animating; otherwise it uses the instance keyed by the root
     * activity's application context, so every activity of the app shares one overlay.
     */
    public static void startSlideAnim(View clickView, Activity activity)
    {
        if (clickView == null)
        {
            throw new NullPointerException("fromView is null!");
        }

        Activity rootActivity = Utils.getRootActivity(activity);
        View toView = getSlideToView(rootActivity, activity);
        if (toView == null)
        {
            AspLog.d(SlideAnotherView.class.getSimpleName(), "startSildeAnim--can't find toView!");
            return;
        }

        // The application context is not an Activity, so onAnimationEnd skips its destroy branch
        // for this instance and the overlay is only hidden after each run.
        SlideAnotherView sildAnotherView = SlideAnotherView.getInstance(rootActivity.getApplicationContext());
        sildAnotherView.startSildeAnim(clickView, toView);
    }

    /**
     * Context the overlay window is created from, and the key destroy removes from the cache; a
     * TabFrameActivity is unwrapped before it is stored.
     */
    private Context mContext;
    /**
     * Null until the first showWindow and again after destroy; between runs it is set GONE rather
     * than removed.
     */
    private ContentViewEx mContentView;
    private WindowManager.LayoutParams mWMLayoutParams;
    private WindowManager mWindowManager;

    private DisplayMetrics mDisplayMetrics;

    /**
     * Applies the same unwrapping as getInstance. Calling this constructor directly does not
     * register the instance in the cache.
     */
    public SlideAnotherView(Context context)
    {
        if (context instanceof TabFrameActivity)
        {
            context = ((TabFrameActivity) context).getCurrentActivity();
        }
        mContext = context;
    }

    /**
     * showWindow must run first because it creates mContentView on first use; without it this
     * field would still be null here.
     */
    public void startSildeAnim(View fromView, View toView)
    {
        showWindow(mContext);
        mContentView.startAnim(fromView, toView);
    }

    /**
     * Only hides the overlay; the window stays added, so the next start re-shows the same view.
     */
    public void stopSlideAnim()
    {
        hideWindow();
    }

    private void hideWindow()
    {
        // Nothing to hide before the first show or after destroy.
        if(mContentView==null)return;
        if (mContentView.getVisibility() != View.GONE)
        {
            mContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up by the exact key given; a context with no live instance makes this a no-op.
     */
    public static void destory(Context ctx)
    {
        WeakReference<SlideAnotherView> ref = mSildeAnotherViews.get(ctx);
        SlideAnotherView sdView = ref == null ? null : ref.get();
        if (sdView != null)
        {
            sdView.destroy();
        }
    }

    /**
     * Detaches the overlay from the window manager. removeView throws IllegalArgumentException
     * when the view is not attached, and that is logged rather than propagated. Layout params and
     * display metrics are kept, so the next showWindow only rebuilds the view and fetches the
     * window manager again.
     */
    public void destroy()
    {
        if (mContentView != null)
        {
            if (mWindowManager != null)
            {
                try
                {
                    mWindowManager.removeView(mContentView);
                } catch (IllegalArgumentException e)
                {
                    AspLog.w(getClass().getSimpleName(), "destroy", e);
                }
            }
        }
        mContentView = null;
        mWindowManager = null;
        // Dropping the cache entry makes a later getInstance for this context build a fresh
        // instance.
        mSildeAnotherViews.remove(mContext);
    }

    public static interface SlideAnimationListener
    {
        public void onSlideAnimationStart();

        public void onSlideAnimationFinished();
    }

    /**
     * Optional; both callbacks check it for null and run from the animator's start and end
     * callbacks.
     */
    private SlideAnimationListener mSlideAnimationListener;

    public void setSlideAnimationListener(SlideAnimationListener listener)
    {
        mSlideAnimationListener = listener;
    }

    public SlideAnimationListener getSildAnimationListener()
    {
        return mSlideAnimationListener;
    }

    private void showWindow(Context context)
    {
        hideWindow();

        if (mDisplayMetrics == null)
        {
            mDisplayMetrics = context.getResources().getDisplayMetrics();
        }

        if (mWMLayoutParams == null)
        {
            // Height uses the longer screen side so the overlay spans the full length in either
            // orientation; for example, 1080 x 1920 gives 1920 px, with the width set to
            // MATCH_PARENT.
            int maxSide = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

            // The translucent format lets everything around the dummy show through, and
            // FLAG_KEEP_SCREEN_ON keeps the screen on while the window is shown.
            mWMLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, maxSide, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
        }

        if (mWindowManager == null)
        {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        if (mContentView == null)
        {
            // 创建Window
            mContentView = new ContentViewEx(context);
            // The view is added once; later calls reach the else branch and only make it VISIBLE
            // again, until destroy clears it.
            mWindowManager.addView(mContentView, mWMLayoutParams);
        } else
        {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overlay layout that hosts the animated dummy view
     */
	private class ContentViewEx extends AbsoluteLayout implements Animator.AnimatorListener
    {
        /**
         * Created on the first drawable animation and reused afterwards; stopAnim does nothing
         * until then.
         */
        private ViewPropertyAnimator mAnimator;
        private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

        private View mDummy;
        private LayoutParams mDummyLayoutParams;

        public ContentViewEx(Context context)
        {
            super(context);
            init(context);
        }

        public ContentViewEx(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            init(context);
        }

        public ContentViewEx(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            init(context);
        }

        private void init(Context context)
        {
            mDummy = new View(context);
            // The dummy starts at (0,0). startAnim(Drawable, ...) overwrites position and size
            // through this same params object before each run.
            mDummyLayoutParams = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);

            addView(mDummy, mDummyLayoutParams);
        }

        /**
         * Returns {x, y, width, height} in window coordinates, or null when the top-left corner
         * lies outside the display metrics. With useMargin, margins shrink the box: leftMargin 10
         * on x 50 and width 200 gives x 60 and width 190. The cast requires the view's layout
         * params to be MarginLayoutParams.
         */
        private int[] getViewLocInfo(View view, boolean useMargin)
        {
            int[] location = new int[4];

            view.getLocationInWindow(location);

            // Views located outside the screen are ignored
            if (mDisplayMetrics != null)
            {
                if (location[0] < 0 || location[1] < 0 || location[0] >= mDisplayMetrics.widthPixels || location[1] >= mDisplayMetrics.heightPixels)
                {
                    location = null;
                }
            }
            if (location != null)
            {
                // Measured size, which is zero if the view has not been measured yet.
                location[2] = view.getMeasuredWidth();
                location[3] = view.getMeasuredHeight();

                if (useMargin)
                {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    if (layoutParams != null)
                    {
                        if (layoutParams.leftMargin != 0)
                        {
                            location[0] += layoutParams.leftMargin;
                            location[2] -= layoutParams.leftMargin;
                        }
                        if (layoutParams.topMargin != 0)
                        {
                            location[1] += layoutParams.topMargin;
                            location[3] -= layoutParams.topMargin;
                        }
                        if (layoutParams.rightMargin != 0)
                        {
                            location[2] -= layoutParams.rightMargin;
                        }
                        if (layoutParams.bottomMargin != 0)
                        {
                            location[3] -= layoutParams.bottomMargin;
                        }
                    }
                }
            }

            return location;
        }


        public void startAnim(View fromView, View toView)
        {
        }

        /**
         * Places the dummy at (x, y) at the drawable's intrinsic size and animates it by (tranX -
         * x - 0.3 * toWidth, tranY - y - 0.5 * toHeight), scaling from 1 to 0 over 400 ms. For
         * example, x 100, y 800, tranX 500, tranY 100, toWidth 200 and toHeight 80 shift it 340 px
         * right and 740 px up.
         */
        public void startAnim(Drawable fromDrawable, int x, int y, int tranX, int tranY, int toWidth, int toHeight)
        {
            mDummyLayoutParams.x = x;
            mDummyLayoutParams.y = y;
            mDummyLayoutParams.width = fromDrawable.getIntrinsicWidth();
            mDummyLayoutParams.height = fromDrawable.getIntrinsicHeight();

            mDummy.setBackgroundDrawable(fromDrawable);

            // A running animation is cancelled and its transforms reset, so the relative offsets
            // below start again from the layout position at full size.
            if (mAnimator != null)
            {
                stopAnim();
            } else
            {
                mAnimator = ViewPropertyAnimator.animate(mDummy);
            }
            float transX = tranX - x - toWidth * 0.3f;
            float transY = tranY - y - toHeight * 0.5f;
            // These are relative By calls: scaleXBy(-1) takes scale 1 to 0, which is why
            // resetLastAnim must restore 1 before the next run. Start and end events come back to
            // this class's listener methods.
            mAnimator.translationXBy(transX).translationYBy(transY).//
                    scaleXBy(-1f).scaleYBy(-1f).setDuration(400).setInterpolator(mInterpolator).setListener(this).start();
        }

        /**
         * Restores translation 0 and scale 1, the state the relative animation expects; each
         * setter runs only when the value differs.
         */
        private void resetLastAnim()
        {
            if (Float.compare(ViewHelper.getTranslationX(mDummy), 0) != 0)
            {
                ViewHelper.setTranslationX(mDummy, 0f);
            }
            if (Float.compare(ViewHelper.getTranslationY(mDummy), 0) != 0)
            {
                ViewHelper.setTranslationY(mDummy, 0f);
            }
            if (Float.compare(ViewHelper.getScaleX(mDummy), 1) != 0)
            {
                ViewHelper.setScaleX(mDummy, 1f);
            }
            if (Float.compare(ViewHelper.getScaleY(mDummy), 1) != 0)
            {
                ViewHelper.setScaleY(mDummy, 1f);
            }
        }

        /**
         * Does nothing before the first animation creates mAnimator.
         */
        public void stopAnim()
        {
            if (mAnimator != null)
            {
                mAnimator.cancel();
                resetLastAnim();
            }
        }

        /**
         * Copies the view's drawing cache into a new Bitmap so the copy outlives the cache. It
         * returns null when no cache bitmap exists or it is recycled. The caching flag is restored
         * to its prior state, so a view that had caching off is left with it off.
         */
        private Bitmap getBitmapByView(View view)
        {
            Bitmap bitmap = null;
            if (!view.isDrawingCacheEnabled())
            {
                view.setDrawingCacheEnabled(true);
                Bitmap cacheBitmap = view.getDrawingCache();
                if (cacheBitmap != null && !cacheBitmap.isRecycled())
                {
                    bitmap = Bitmap.createBitmap(cacheBitmap);
                }
                view.setDrawingCacheEnabled(false);
            } else
            {
                Bitmap cacheBitmap = view.getDrawingCache();
                if (cacheBitmap != null && !cacheBitmap.isRecycled())
                {
                    bitmap = Bitmap.createBitmap(cacheBitmap);
                }
            }
            return bitmap;
        }

        /**
         * The bitmap is freed in place, so the drawable must not be drawn again; onAnimationEnd
         * clears the background right after this call.
         */
        private void recycleBitmapDrawable(BitmapDrawable drawable)
        {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            // 注意 Bitmap 的回收
            hideWindow();
            // Puts the dummy back at its layout position at full size for the next run.
            resetLastAnim();

            Drawable drawable = mDummy.getBackground();
            if (drawable != null && drawable instanceof BitmapDrawable)
            {
                recycleBitmapDrawable((BitmapDrawable) drawable);
            }
            // Cleared after recycling so the view never draws the recycled bitmap.
            mDummy.setBackgroundDrawable(null);

            if (mSlideAnimationListener != null)
            {
                mSlideAnimationListener.onSlideAnimationFinished();
            }

            // When mContext is an Activity, this destroys whatever instance is cached under that
            // activity's application context, if any. An instance built on the application context
            // itself skips this step.
            if (mContext instanceof Activity)
            {
                SlideAnotherView.destory(mContext.getApplicationContext());
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
            if (mSlideAnimationListener != null)
            {
                mSlideAnimationListener.onSlideAnimationStart();
            }
        }

        @Override
        protected void onDetachedFromWindow()
        {
            // Any detachment, including destroy's removeView, cancels a running animation and
            // resets the dummy.
            super.onDetachedFromWindow();
            stopAnim();
        }
    }

}
