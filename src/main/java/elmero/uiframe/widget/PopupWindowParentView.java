/*
 * A LinearLayout meant to hold a popup's content, which takes the Back and Menu keys for itself.
 * When the attached PopupWindow is showing, either key dismisses it, and the key is consumed
 * either way. All other keys go through normal dispatch.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupWindowParentView extends LinearLayout {
    public PopupWindowParentView(Context context) {
        super(context);
    }

    public PopupWindowParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // Only the first press (repeat count 0) and the release are consumed; auto-repeated
            // presses fall through to the superclass.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (popWindow != null && popWindow.isShowing()) {
                    dismissPopWindow();
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (popWindow != null && popWindow.isShowing()) {
                    dismissPopWindow();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private PopupWindow popWindow;

    public void setPopWindow(PopupWindow popWindow) {
        this.popWindow = popWindow;
    }

    private void dismissPopWindow() {
        // Dismissal is posted to the view's queue and checks again that the popup is showing, so a
        // press followed by a release dismisses it only once.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
            }
        });
    }
}
