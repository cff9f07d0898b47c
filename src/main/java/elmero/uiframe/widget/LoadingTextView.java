/*
 * Shows one loading tip picked from a string array resource, which is loaded once and cached in a
 * static field shared by every instance.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import elmero.uiframe.R;

public class LoadingTextView extends TextView {

    private static String[] tooltips = null;

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void autoSetText() {
        try {
            if (tooltips == null) {
                tooltips = getResources().getStringArray(R.array.loading_tooltips);
            }
            // The tip is picked by the current time in milliseconds modulo the tip count: 5 tips
            // at a time ending in 123 pick index 3. An empty array makes the modulo throw, which
            // is caught, and the text stays as it was.
            int tipsIndex = (int) (System.currentTimeMillis() % tooltips.length);
            setText(tooltips[tipsIndex]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
