package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * An activity lifecycle step of the page being watched (nest_view_tracking).
 */
public class MViewController {
    public String class_name;
    public String view_class;
    public String view_class_raw;
    public String view_event;
    public String view_event_raw;
    public String method_name;
    public String page_name;
    public long timestamp;
    public long duration;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
