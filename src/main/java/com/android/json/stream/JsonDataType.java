package com.android.json.stream;

import java.util.HashMap;
import java.util.Map;

/**
 * Type codes of the simple values the object readers and writers handle, for the primitive,
 * boxed and array forms alike: 1 byte, 2 char, 3 int, 4 short, 5 long, 6 float, 7 double,
 * 8 boolean, 9 String. Any other class has no code (null).
 */
public class JsonDataType {
    private static final Map<Class<?>, Integer> TYPES = new HashMap<Class<?>, Integer>();

    static {
        put(1, byte.class, Byte.class, byte[].class, Byte[].class);
        put(2, char.class, Character.class, char[].class, Character[].class);
        put(3, int.class, Integer.class, int[].class, Integer[].class);
        put(4, short.class, Short.class, short[].class, Short[].class);
        put(5, long.class, Long.class, long[].class, Long[].class);
        put(6, float.class, Float.class, float[].class, Float[].class);
        put(7, double.class, Double.class, double[].class, Double[].class);
        put(8, boolean.class, Boolean.class, boolean[].class, Boolean[].class);
        put(9, String.class, String[].class);
    }

    private static void put(int code, Class<?>... classes) {
        for (Class<?> c : classes) {
            TYPES.put(c, code);
        }
    }

    public static Integer get(Class<?> clazz) {
        return TYPES.get(clazz);
    }
}
