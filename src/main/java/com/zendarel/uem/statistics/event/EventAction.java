package com.zendarel.uem.statistics.event;

import android.content.Context;

import com.zendarel.uem.comm.UemConfig;
import com.zendarel.uem.report.UemDataReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Custom UEM events: an event id and its key/value pairs, reported as event 301. */
public final class EventAction {
    public static void onEvent(String eventId, Map<String, String> values, Context context) {
        if (context == null || !UemConfig.getInstance().isEnabled()) {
            return;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("eid", eventId);
            o.put("time", System.currentTimeMillis());
            if (values != null) {
                o.put("values", new JSONObject(values));
            }
        } catch (JSONException e) {
            return;
        }
        UemDataReporter.getInstance(context).report(301, o.toString());
    }
}
