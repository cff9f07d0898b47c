package elmero.uiframe.baseactivity;

import android.app.Activity;

/**
 * A title bar pushed over the shared one by an activity; ITitleBar keeps one per owner activity.
 */
public class TitleBarHolder {
    public Activity mOwnerActivity;
}
