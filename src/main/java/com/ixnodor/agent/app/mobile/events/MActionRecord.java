package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * A user action with a picture of the screen, sent to a recording client.
 */
public class MActionRecord {
    public String event_class;
    public String event_method;
    public String event_text;
    public String img_data;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
