package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * A timed method run on some thread (t).
 */
public class MInteractionEvent {
    public long startTimeMilli;
    public long durationTimeMilli;
    public String className;
    public String methodName;
    public String threadID;
    public String threadName;
    public String eventType;
    public int threadType;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
