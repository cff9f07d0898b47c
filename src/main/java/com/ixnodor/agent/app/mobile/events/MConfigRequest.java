package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * The request for the server configuration.
 */
public class MConfigRequest {
    public String appKey;
    public String appVer;
    public long timestamp;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
