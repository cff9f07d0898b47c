package com.android.xml.stream;

import com.android.json.stream.JsonDataType;

/**
 * Type codes of the simple values XMLObjectReader reads, the same codes as JsonDataType.
 */
public class XMLDataType {

    public static Integer get(Class<?> clazz) {
        return JsonDataType.get(clazz);
    }
}
