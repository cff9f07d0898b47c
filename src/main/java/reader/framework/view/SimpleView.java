/*
 * Push page turning without animation: taps jump instantly, drags are ignored and no shadow is
 * drawn.
 */
package reader.framework.view;

import android.content.Context;

public class SimpleView extends PushView {

    public SimpleView(Context context) {
        super(context);
        mHaveMotion = false;
    }

}
