package com.android.xml.stream;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of one XML tag, by name, in document order.
 */
public class ObjectAttributes {
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public void putAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }
}
