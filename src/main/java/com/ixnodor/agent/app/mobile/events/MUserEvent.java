package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * A user action (a click, a web click, the start); the last one tags later requests.
 */
public class MUserEvent {
    public String event_type;
    public String event_type_raw;
    public String action_name;
    public String action_name_raw;
    public String action_tile;
    public String action_tile_raw;
    public String event_tag;
    public String event_tag_raw;
    public String sender_name;
    public String sender_name_raw;
    public String superview_name;
    public String superview_name_raw;
    public String target_name;
    public String target_name_raw;
    public String link_url;
    public String link_url_raw;
    public long timestamp;

    /** The tag of the last user action, given to the requests that follow it. */
    public static String globalEventTag;
    public static MUserEvent globalUserEvent;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
