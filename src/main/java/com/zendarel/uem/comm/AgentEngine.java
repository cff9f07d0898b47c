package com.zendarel.uem.comm;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.uem.statistics.page.PageTracker;

/**
 * Starts the UEM SDK for the app with its agent key: collecting is switched on, and a page link
 * saved by an earlier run is reported.
 */
public class AgentEngine {
    public static void start(Context context, String agentKey) {
        if (context == null || TextUtils.isEmpty(agentKey)) {
            return;
        }
        UemConfig cfg = UemConfig.getInstance();
        cfg.setAgentKey(agentKey);
        cfg.setEnabled(true);
        PageTracker.getInstance(context.getApplicationContext()).restorePageLink();
    }
}
