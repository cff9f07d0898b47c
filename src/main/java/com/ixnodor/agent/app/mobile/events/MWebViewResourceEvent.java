package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The load of a web page: its navigation timing (toString), the script errors it had
 * (toErrorString) or only the timing of its resources (toResourceTimingString). error_list and
 * resource_time hold the JSON of MH5ErrorEvent / MH5ResourceTimingEvent entries.
 */
public class MWebViewResourceEvent {
    public String request_id;
    public String target_name;
    public String link_url;
    public String domain;
    public String uri;
    public long timestamp;
    public long pageTime;
    public long navigationStart;
    public long redirectStart;
    public long redirectEnd;
    public long fetchStart;
    public long domainLookupStart;
    public long domainLookupEnd;
    public long connectStart;
    public long connectEnd;
    public long secureConnectionStart;
    public long requestStart;
    public long responseStart;
    public long responseEnd;
    public long unloadEventStart;
    public long unloadEventEnd;
    public long domLoading;
    public long domInteractive;
    public long domContentLoadedEventStart;
    public long domContentLoadedEventEnd;
    public long domComplete;
    public long loadEventStart;
    public long loadEventEnd;
    public List<String> error_list = new ArrayList<String>();
    public List<String> resource_time = new ArrayList<String>();

    private JSONObject head() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("request_id", request_id);
        o.put("target_name", target_name);
        o.put("link_url", link_url);
        o.put("domain", domain);
        o.put("uri", uri);
        o.put("timestamp", timestamp);
        return o;
    }

    private static JSONArray array(List<String> items) {
        JSONArray a = new JSONArray();
        for (String s : items) {
            try {
                a.put(new JSONObject(s));
            } catch (JSONException e) {
                a.put(s);
            }
        }
        return a;
    }

    @Override
    public String toString() {
        JSONObject o = JsonFields.toJsonObject(this);
        try {
            o.put("error_list", array(error_list));
            o.put("resource_time", array(resource_time));
        } catch (JSONException e) {
            // keeps the plain fields
        }
        return o.toString();
    }

    public String toErrorString() {
        try {
            return head().put("error_list", array(error_list)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public String toResourceTimingString() {
        try {
            return head().put("resource_time", array(resource_time)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
