package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * The app's start: from SDK start to the main activity's onResume (nest_startups).
 */
public class MStartup {
    public long startMilli;
    public long endMilli;
    public long durationMicro;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
