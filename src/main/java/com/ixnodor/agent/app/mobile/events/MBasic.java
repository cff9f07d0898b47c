package com.ixnodor.agent.app.mobile.events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One submission: the app and device it comes from (EventsHolder.collectInfo) and the events it
 * carries, listed under their types.
 */
public class MBasic {
    public String app_key;
    public String app_version;
    public String package_name;
    public String device_id;
    public String os_version;
    public String model;
    public String manufacturer;
    public long timestamp;
    public int is_new;
    public boolean is_tracking;
    private final Map<String, JSONArray> lists = new LinkedHashMap<String, JSONArray>();

    /** Adds the event (JSON text) to b's list of that type. */
    public void addList(MBasic b, String type, String json) {
        JSONArray list = b.lists.get(type);
        if (list == null) {
            list = new JSONArray();
            b.lists.put(type, list);
        }
        try {
            list.put(new JSONObject(json));
        } catch (JSONException e) {
            list.put(json);
        }
    }

    @Override
    public String toString() {
        JSONObject o = com.ixnodor.agent.app.util.JsonFields.toJsonObject(this);
        try {
            for (Map.Entry<String, JSONArray> e : lists.entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            // keeps what was written
        }
        return o.toString();
    }
}
