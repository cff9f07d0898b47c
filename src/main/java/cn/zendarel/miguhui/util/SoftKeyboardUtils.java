package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard of an activity shows or hides, judged by how much of
 * the window the keyboard covers.
 */
public class SoftKeyboardUtils {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    public static void assistActivity(Activity activity, final Listener listener) {
        final View content = activity.findViewById(android.R.id.content);
        if (content == null || listener == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean mShowing;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                int total = content.getRootView().getHeight();
                // a keyboard covers more than a quarter of the screen; bars cover less
                boolean showing = total > 0 && (total - r.bottom) > total / 4;
                if (mShowing == null || mShowing != showing) {
                    mShowing = showing;
                    listener.onSoftKeyboardShown(showing);
                }
            }
        });
    }
}
