package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Helpers for pages that a web page hands over to (H5 diversion).
 */
public class MiguUtils {

    /**
     * A native page opened from a web page (IntentUtil.getIsFromH5Diversion) whose content can't
     * be read closes, so the user is back on the web page; other pages stay as they are.
     */
    public static void solveH5Diversion(final Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null || intent.getExtras() == null
                || !IntentUtil.getIsFromH5Diversion(intent.getExtras())) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
