package com.ixnodor.agent.app.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/** Writes the public instance fields of an event as a JSON object (the form events are stored and sent in). */
public final class JsonFields {
    private JsonFields() {
    }

    public static JSONObject toJsonObject(Object o) {
        JSONObject json = new JSONObject();
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                Object v = f.get(o);
                if (v instanceof Collection) {
                    v = new JSONArray((Collection<?>) v);
                } else if (v instanceof Map) {
                    v = new JSONObject((Map<?, ?>) v);
                }
                json.put(f.getName(), v == null ? JSONObject.NULL : v);
            } catch (Exception e) {
                // a field that can't be read is left out
            }
        }
        return json;
    }

    public static String toJson(Object o) {
        return toJsonObject(o).toString();
    }
}
