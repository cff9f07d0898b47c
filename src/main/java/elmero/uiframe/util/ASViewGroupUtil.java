package elmero.uiframe.util;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Auto scaling of the AS layouts: a layout drawn for a design screen of screenWidth x
 * screenHeight pixels has the sizes and margins of its children scaled by the ratio of the real
 * screen's width to the design width, once each. In XML the design size comes from the plain
 * attributes screenwidth and screenheight; without them the layout does not scale.
 */
public class ASViewGroupUtil {
    private int mScreenWidth;
    private int mScreenHeight;
    private final Set<View> mScaledChildren = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public void init(int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    public void init(ViewGroup viewGroup, AttributeSet attrs) {
        if (attrs != null) {
            init(attrs.getAttributeIntValue(null, "screenwidth", 0), attrs.getAttributeIntValue(null, "screenheight", 0));
        }
    }

    public boolean isAutoScaleEnable() {
        return mScreenWidth > 0 && mScreenHeight > 0;
    }

    private float getRatio(View view) {
        return (float) view.getResources().getDisplayMetrics().widthPixels / mScreenWidth;
    }

    private static int scale(int value, float ratio) {
        return value > 0 ? Math.round(value * ratio) : value;
    }

    /** The measure specs of the group; an exact size is scaled like its children. */
    public int[] onMeasure(ViewGroup viewGroup, int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = new int[]{widthMeasureSpec, heightMeasureSpec};
        if (isAutoScaleEnable()) {
            ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
            float ratio = getRatio(viewGroup);
            if (lp != null && lp.width > 0) {
                specs[0] = View.MeasureSpec.makeMeasureSpec(scale(lp.width, ratio), View.MeasureSpec.EXACTLY);
            }
            if (lp != null && lp.height > 0) {
                specs[1] = View.MeasureSpec.makeMeasureSpec(scale(lp.height, ratio), View.MeasureSpec.EXACTLY);
            }
        }
        return specs;
    }

    /**
     * Scales the children not scaled yet; true when any changed, and the group then lays out
     * again.
     */
    public boolean scaleSize(ViewGroup viewGroup) {
        if (!isAutoScaleEnable()) {
            return false;
        }
        float ratio = getRatio(viewGroup);
        boolean changed = false;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (!mScaledChildren.add(child)) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                continue;
            }
            lp.width = scale(lp.width, ratio);
            lp.height = scale(lp.height, ratio);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(scale(mlp.leftMargin, ratio), scale(mlp.topMargin, ratio),
                        scale(mlp.rightMargin, ratio), scale(mlp.bottomMargin, ratio));
            }
            child.setLayoutParams(lp);
            changed = true;
        }
        if (changed) {
            viewGroup.requestLayout();
        }
        return changed;
    }
}
