package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

import java.util.Map;

/**
 * The app's own description of its user, sent once to the user-info address.
 */
public class MUserinfo {
    public String id;
    public String app_key;
    public String uid;
    public Map<String, String> ext_user_info;
    public boolean done;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
