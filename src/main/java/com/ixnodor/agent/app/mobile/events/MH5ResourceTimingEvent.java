package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * The timing of one resource a web page loaded.
 */
public class MH5ResourceTimingEvent {
    public long connectStart;
    public long connectEnd;
    public long domainLookupStart;
    public long domainLookupEnd;
    public long duration;
    public long fetchStart;
    public long redirectStart;
    public long redirectEnd;
    public long requestStart;
    public long responseStart;
    public long responseEnd;
    public long secureConnectionStart;
    public long startTime;
    public String entryType;
    public String initiatorType;
    public String name;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
