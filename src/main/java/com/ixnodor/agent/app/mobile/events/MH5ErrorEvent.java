package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * A script error of a web page.
 */
public class MH5ErrorEvent {
    public String request_id;
    public String url;
    public String msg;
    public String type;
    public String stack;
    public long time;
    public long line;
    public long column;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
