/*
 * Rescales a view tree that was laid out for a fixed design width so that it fits the shorter side
 * of the real screen. calcScaleRate compares that shorter side with the design width, and
 * scaleViewsExcludeId walks the tree depth-first. It scales each view's padding, text size,
 * minimum height, layout size and margins, handling children before their parent and skipping
 * excluded ids. A tag under R.id.view_scaled holding the shared VIEW_SCALED object marks the views
 * already done, so a later pass leaves them alone unless refresh is requested.
 */
package cn.zendarel.miguhui.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.widget.MarkView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import elmero.util.ReflectHelper;

public class ScaleHelper {
    
    private static final boolean DBG = false;
    
    private static final String TAG = "ScaleHelper";
    
    /**
     * Only this exact instance counts as the "scaled" marker, because Object.equals compares
     * references.
     */
    protected static final Object VIEW_SCALED = new Object();
    
    /**
     * Resolved once when the class loads. The code treats null as meaning the method is
     * unavailable and then falls back to the field lookup below.
     */
    private static final Method mMethodgetMinimumHeight = ReflectHelper
            .getDeclaredMethod(View.class, "getMinimumHeight");
    
    /**
     * Looked up only when the method lookup gave null, so getMinimumHeight ever uses at most one
     * of the two.
     */
    private static final Field mFieldMinHeight = (mMethodgetMinimumHeight == null) ? ReflectHelper
            .getDeclaredField(View.class, "mMinHeight") : null;
    
    /**
     * Returns true at once when the rate is exactly 1. Otherwise it returns the result of scaling
     * the tree, which is false when the root is not a ViewGroup or when some view has no layout
     * params. Example: a design width of 720 on a screen whose short side is 1080 scales by 1.5.
     */
    public static final boolean scaleViewIfNeed(View rootView, int designWidth) {
        float scaleRate = calcScaleRate(rootView.getContext(), designWidth);
        if (Float.compare(scaleRate, 1.0f) != 0) {
            return ScaleHelper.scaleViewsExcludeId(rootView, scaleRate);
        } else {
            return true;
        }
    }
    
    /**
     * Taking the smaller of width and height makes the rate the same in portrait and landscape.
     * Example: 1080x1920 with a design width of 720 gives 1080/720 = 1.5. This is float division,
     * so a design width of 0 gives Infinity instead of throwing.
     */
    public static final float calcScaleRate(Context context, int designWidth) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        if (screenWidth == designWidth) {
            return 1.0f;
        }
        
        return ((float) screenWidth) / designWidth;
    }
    
    /**
     * Unlike calcScaleRate, this uses heightPixels as it stands, so the result changes with
     * orientation.
     */
    public static final float calcScaleRateH(Context context, int designHeight) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        if (screenHeight == designHeight) {
            return 1.0f;
        }
        
        return ((float) screenHeight) / designHeight;
    }
    
    /**
     * Passing true stores the marker, so later scaling treats the view as already scaled and skips
     * it. Passing false clears the tag and makes the view eligible again.
     */
    public static void setViewNotScale(View view, boolean notScale) {
        view.setTag(R.id.view_scaled, notScale ? VIEW_SCALED : null);
    }
    
    /**
     * Returns 0 when neither reflective path is available or when the read yields null.
     * scaleViewInner reads 0 as "no minimum height to scale".
     */
    public static int getMinimumHeight(View view) {
        if (mMethodgetMinimumHeight != null) {
            Integer height = (Integer) ReflectHelper.callMethod(view, mMethodgetMinimumHeight);
            if (height != null)
                return height;
        } else if (mFieldMinHeight != null) {
            Integer height = (Integer) ReflectHelper.getFieldValue(view, mFieldMinHeight);
            if (height != null)
                return height;
        }
        
        return 0;
    }
    
    public static final boolean scaleViewsExcludeId(View rootView, float scaleRate,
            int... excludeIds) {
        return scaleViewsExcludeId(rootView, scaleRate, false, excludeIds);
    }
    
    /**
     * Children are scaled before the root, and the first failure stops the walk with false. Views
     * scaled before that failure stay scaled and tagged.
     */
    public static final boolean scaleViewsExcludeId(View rootView, float scaleRate,
            boolean refresh, int... excludeIds) {
        if (!(rootView instanceof ViewGroup)) {
            return false;
        }
        
        // A root that is already tagged is skipped whole, together with its subtree, unless
        // refresh is set.
        if (!refresh && VIEW_SCALED.equals(rootView.getTag(R.id.view_scaled))) {
            return true; // 已经按照高清伸缩过了，则直接返回true
        }
        
        boolean checkExcludeIds = false;
        if (excludeIds != null && excludeIds.length > 0)
            checkExcludeIds = true;
        
        ViewGroup viewGroup = (ViewGroup) rootView;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            // When a child is excluded, neither it nor any view below it is touched.
            if (checkExcludeIds && isIdExists(excludeIds, view.getId())) {
                continue;
            }
            
            // The walk does not descend into list views or stubs, so only their own dimensions are
            // scaled.
            boolean scaleChildren = (view instanceof ViewGroup) && !(view instanceof AbsListView)
                    && !(view instanceof ViewStub);
            if (scaleChildren) {
                // The nested call uses the overload without refresh, so child groups that are
                // already tagged are skipped even during a refresh.
                if (!scaleViewsExcludeId(view, scaleRate, excludeIds)) {
                    return false;
                }
            }
            
            // A child group has already been scaled and tagged by the recursive call, so this call
            // finds the marker and does nothing. Leaf views are scaled here.
            if (!scaleView(view, scaleRate)) {
                return false;
            }
        }
        
        // An excluded root still has its children scaled, but its own padding, size and margins
        // stay unchanged.
        if (checkExcludeIds && isIdExists(excludeIds, rootView.getId()))
            return true;
        return scaleView(rootView, refresh, scaleRate);
    }
    
    private static final boolean isIdExists(int[] sourceIds, int targetId) {
        boolean findIt = false;
        for (int i = 0; i < sourceIds.length; i++) {
            if (sourceIds[i] == targetId) {
                findIt = true;
                break;
            }
        }
        return findIt;
    }
    
    static final boolean scaleView(View view, float scaleRate) {
        return scaleView(view, false, scaleRate);
    }
    
    /**
     * The tag is set only on success. A failure clears it, so a later call tries that view again.
     */
    static final boolean scaleView(View view, boolean refresh, float scaleRate) {
        if (refresh || !VIEW_SCALED.equals(view.getTag(R.id.view_scaled))) {
            boolean scaleRes = scaleViewInner(view, scaleRate);
            if (scaleRes) {
                view.setTag(R.id.view_scaled, VIEW_SCALED);
            } else {
                view.setTag(R.id.view_scaled, null);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Fails, changing nothing, only when the view has no layout params. The params object is
     * changed in place and then passed back through setLayoutParams so the new size takes effect.
     */
    private static final boolean scaleViewInner(View view, float scaleRate) {
        
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return false;
        }
        
        scaleViewPadding(view, scaleRate);
        
        if (view instanceof TextView) {
            scale4TextView(view, scaleRate);
        }
        
        int minHeight = getMinimumHeight(view);
        if (minHeight > 0) {
            // Example: a minimum height of 48 at a rate of 1.5 becomes 72.
            view.setMinimumHeight(Math.round(minHeight * scaleRate));
        }
        
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            view.setLayoutParams(ScaleHelper.scaleMarginLp(lp, scaleRate));
        } else {
            view.setLayoutParams(ScaleHelper.scaleLp(lp, scaleRate));
        }
        return true;
    }
    
    static void scaleViewPadding(View view, float scaleRate) {
        int pl = view.getPaddingLeft(), pr = view.getPaddingRight(), pt = view.getPaddingTop(), pb = view
                .getPaddingBottom();
        Drawable background = null;
        boolean needChangePadding = false;
        // workaround: when the background view is set NinePatchDrawable,
        // it cannot set the padding again before set background to null,
        // so the padding cannot be scaled
        background = view.getBackground();
        // After this block, background is non-null only for a nine-patch. Other backgrounds are
        // left on the view and are not set again below.
        if (background != null) {
            if (background instanceof NinePatchDrawable) {
                view.setBackgroundDrawable(null);
            } else {
                background = null;
            }
        }
        
        if (pl != 0) {
            // Only non-zero sides change, and Math.round rounds halves up: 7 * 1.5 = 10.5 becomes
            // 11.
            pl = Math.round(pl * scaleRate);
            needChangePadding = true;
        }
        
        if (pr != 0) {
            pr = Math.round(pr * scaleRate);
            needChangePadding = true;
        }
        
        if (pt != 0) {
            pt = Math.round(pt * scaleRate);
            needChangePadding = true;
        }
        
        if (pb != 0) {
            pb = Math.round(pb * scaleRate);
            needChangePadding = true;
        }
        
        // setPadding is skipped when all four sides were zero.
        if (needChangePadding) {
            view.setPadding(pl, pt, pr, pb);
        }
        
        // set the background drawable
        if (background != null) {
            view.setBackgroundDrawable(background);
        }
    }
    
    static void scale4TextView(View view, float scaleRate) {
        TextView textView = (TextView) view;
        
        // getTextSize reports pixels, so setting the result in pixel units scales the drawn size
        // directly: 24px at 1.5 becomes 36px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scaleRate);
        
        // 设置Drawable Padding
        int drawablePadding = textView.getCompoundDrawablePadding();
        if (drawablePadding > 0) {
            textView.setCompoundDrawablePadding(Math.round(drawablePadding * scaleRate));
        }
        
        // The two MarkView edges are read and written back scaled by the same rate.
        if (textView instanceof MarkView) {
            MarkView markView = (MarkView) textView;
            markView.setEdge(Math.round(markView.getLeftEdge() * scaleRate),
                    Math.round(markView.getTopEdge() * scaleRate));
        }
    }
    
    /**
     * Only positive sizes are scaled. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and
     * pass through unchanged. Example: width 100 at 0.75 becomes 75.
     */
    private static final ViewGroup.LayoutParams scaleLp(ViewGroup.LayoutParams lp, float scaleRate) {
        if (lp.width > 0) {
            lp.width = Math.round(lp.width * scaleRate);
        }
        
        if (lp.height > 0) {
            lp.height = Math.round(lp.height * scaleRate);
        }
        
        return lp;
    }
    
    /**
     * The caller checks the params type first, so this cast holds. Margins are tested against zero
     * rather than for being positive, so negative margins are scaled as well.
     */
    private static final ViewGroup.MarginLayoutParams scaleMarginLp(ViewGroup.LayoutParams lp,
            float scaleRate) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) scaleLp(lp, scaleRate);
        
        if (mlp.topMargin != 0) {
            mlp.topMargin = Math.round(mlp.topMargin * scaleRate);
        }
        
        if (mlp.bottomMargin != 0) {
            mlp.bottomMargin = Math.round(mlp.bottomMargin * scaleRate);
        }
        
        if (mlp.leftMargin != 0) {
            mlp.leftMargin = Math.round(mlp.leftMargin * scaleRate);
        }
        
        if (mlp.rightMargin != 0) {
            mlp.rightMargin = Math.round(mlp.rightMargin * scaleRate);
        }
        
        return mlp;
    }
    
}
