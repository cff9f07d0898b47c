package elmero.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/** Screen metrics and dp/px conversion. */
public final class UIUtil {
    private UIUtil() {
    }

    /** The metrics of the display (the activity's window metrics for an activity). */
    public static DisplayMetrics getDisplayMetric(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    /** Pixels for the dp value, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** dp for the pixel value. */
    public static float px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }
}
