/*
 * Contract for interactive modes: lifecycle hooks, drag handling and orientation change notice.
 */
package com.cmcc.vrlib.interactive;

import android.app.Activity;
import android.content.Context;

public interface IInteractiveMode {

    void onResume(Context context);
    void onPause(Context context);

    boolean handleDrag(int x, int y);

    void onOrientationChanged(Activity activity);
}
