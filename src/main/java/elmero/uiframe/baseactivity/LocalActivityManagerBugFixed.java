package elmero.uiframe.baseactivity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.Window;

import elmero.util.AspLog;

/**
 * A LocalActivityManager whose destroyActivity survives an activity that failed to start (the
 * platform's throws on its missing window).
 */
public class LocalActivityManagerBugFixed extends LocalActivityManager {

    public LocalActivityManagerBugFixed(Activity parent, boolean singleMode) {
        super(parent, singleMode);
    }

    @Override
    public Window destroyActivity(String id, boolean finish) {
        try {
            return super.destroyActivity(id, finish);
        } catch (RuntimeException e) {
            AspLog.e("LocalActivityManager", "destroyActivity " + id + " fail,reason=" + e);
            return null;
        }
    }
}
