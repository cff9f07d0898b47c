package com.android.json.stream;

import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import elmero.annotation.PrimitiveName;
import elmero.util.AspLog;

/**
 * Fills an object's fields by reflection from JSON, the reverse of JsonObjectWriter: each key
 * names a field (its Java name, or its PrimitiveName value), inherited fields included. Nested
 * objects fill the field's existing value or a new instance of the field's class; JSON arrays
 * fill arrays and generic Lists; objects fill Map<String, ?> fields. Keys with no field are
 * skipped; fields with no key, or a JSON null, keep their value. A value of the wrong kind for its
 * field is skipped, and text is converted to numbers and booleans where it parses.
 */
public class JsonObjectReader {
    private static final String TAG = "JsonObjectReader";

    private static final Map<Class<?>, Map<String, Field>> sFieldCache =
            new ConcurrentHashMap<Class<?>, Map<String, Field>>();

    private final JsonReader reader;

    /** Reads the stream as UTF-8. */
    public JsonObjectReader(InputStream in) {
        this(in, "UTF-8");
    }

    public JsonObjectReader(InputStream in, String encoding) {
        Reader r;
        try {
            r = new InputStreamReader(in, encoding != null ? encoding : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            r = new InputStreamReader(in);
        }
        reader = new JsonReader(r);
        reader.setLenient(true);
    }

    public JsonObjectReader(JsonReader reader) {
        this.reader = reader;
    }

    protected JsonReader getJsonReader() {
        return reader;
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the next JSON value, an object, into obj. A JSON null leaves obj as it is.
     */
    public void readObject(Object obj) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return;
        }
        if (obj == null) {
            reader.skipValue();
            return;
        }
        readObjectFields(obj);
    }

    private void readObjectFields(Object obj) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            return;
        }
        Map<String, Field> fields = getFields(obj.getClass());
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            Field field = fields.get(name);
            if (field == null) {
                reader.skipValue();
                continue;
            }
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }
            try {
                readField(obj, field);
            } catch (IllegalAccessException e) {
                AspLog.e(TAG, "readObject fail, field=" + name + " reason=" + e);
            }
        }
        reader.endObject();
    }

    private void readField(Object obj, Field field) throws IOException, IllegalAccessException {
        Class<?> type = field.getType();
        Type generic = field.getGenericType();
        if (type.isArray()) {
            Object array = readArray(type.getComponentType(), obj);
            if (array != null) {
                field.set(obj, array);
            }
        } else if (List.class.isAssignableFrom(type)) {
            List<Object> list = readList(typeArgument(generic, 0), obj);
            if (list != null) {
                field.set(obj, list);
            }
        } else if (Map.class.isAssignableFrom(type)) {
            Map<String, Object> map = readMap(typeArgument(generic, 1), obj);
            if (map != null) {
                field.set(obj, map);
            }
        } else if (JsonDataType.get(type) != null) {
            Object value = readSimple(type);
            if (value != null) {
                field.set(obj, value);
            }
        } else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            Object sub = field.get(obj);
            if (sub == null) {
                sub = newInstance(type, obj);
            }
            if (sub == null) {
                reader.skipValue();
                return;
            }
            readObjectFields(sub);
            field.set(obj, sub);
        } else {
            reader.skipValue();
        }
    }

    /** Reads one value of class c: a simple value, or an object filled from a JSON object. */
    private Object readValue(Class<?> c, Object outer) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        if (c == null || c == Object.class) {
            return readAny();
        }
        if (!c.isArray() && JsonDataType.get(c) != null) {
            return readSimple(c);
        }
        if (c.isArray()) {
            return readArray(c.getComponentType(), outer);
        }
        if (List.class.isAssignableFrom(c)) {
            return readList(null, outer);
        }
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            return null;
        }
        Object item = newInstance(c, outer);
        if (item == null) {
            reader.skipValue();
            return null;
        }
        readObjectFields(item);
        return item;
    }

    /** A JSON array as a list of class c; a single value is read as a list of one. */
    private List<Object> readList(Class<?> c, Object outer) throws IOException {
        List<Object> list = new ArrayList<Object>();
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            if (reader.peek() == JsonToken.BEGIN_OBJECT || c == null
                    || JsonDataType.get(c) != null) {
                Object v = readValue(c, outer);
                if (v != null) {
                    list.add(v);
                }
                return list;
            }
            reader.skipValue();
            return null;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            Object v = readValue(c, outer);
            if (v != null) {
                list.add(v);
            }
        }
        reader.endArray();
        return list;
    }

    private Object readArray(Class<?> component, Object outer) throws IOException {
        List<Object> list = readList(component, outer);
        if (list == null) {
            return null;
        }
        Object array = Array.newInstance(component, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    private Map<String, Object> readMap(Class<?> valueClass, Object outer) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            map.put(key, readValue(valueClass, outer));
        }
        reader.endObject();
        return map;
    }

    /** Any JSON value as String, Boolean, Double, List or Map. */
    private Object readAny() throws IOException {
        switch (reader.peek()) {
            case BEGIN_ARRAY:
                return readList(null, null);
            case BEGIN_OBJECT:
                return readMap(null, null);
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER:
                return Double.valueOf(reader.nextString());
            case NULL:
                reader.nextNull();
                return null;
            default:
                return reader.nextString();
        }
    }

    /**
     * A value of a simple type (or array of one: then the component type), or null when the JSON
     * value is not of that kind or does not parse.
     */
    private Object readSimple(Class<?> c) throws IOException {
        if (c.isArray()) {
            c = c.getComponentType();
        }
        JsonToken token = reader.peek();
        if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            return null;
        }
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String text;
        if (token == JsonToken.BOOLEAN) {
            boolean b = reader.nextBoolean();
            if (c == boolean.class || c == Boolean.class) {
                return b;
            }
            text = b ? "1" : "0";
            if (c == String.class) {
                return String.valueOf(b);
            }
        } else {
            text = reader.nextString();
        }
        int code = JsonDataType.get(c);
        try {
            switch (code) {
                case 9:
                    return text;
                case 2:
                    return text.length() > 0 ? Character.valueOf(text.charAt(0)) : null;
                case 8:
                    if ("true".equalsIgnoreCase(text.trim()) || "1".equals(text.trim())) {
                        return Boolean.TRUE;
                    }
                    return "false".equalsIgnoreCase(text.trim()) || "0".equals(text.trim())
                            ? Boolean.FALSE : null;
                case 1:
                    return (byte) parseLong(text);
                case 3:
                    return (int) parseLong(text);
                case 4:
                    return (short) parseLong(text);
                case 5:
                    return parseLong(text);
                case 6:
                    return Float.parseFloat(text.trim());
                case 7:
                    return Double.parseDouble(text.trim());
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whole numbers; a decimal such as "3.0" or "2.7" is cut to its whole part. */
    private static long parseLong(String text) {
        String t = text.trim();
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(t);
        }
    }

    private static Class<?> typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (args.length > index) {
                Type arg = args[index];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
        }
        return null;
    }

    /**
     * A new instance through the no-argument constructor; an inner (non-static) class gets outer
     * as its enclosing instance when outer is of that class, else none.
     */
    private static Object newInstance(Class<?> c, Object outer) {
        try {
            if (c.isMemberClass() && !Modifier.isStatic(c.getModifiers())) {
                Class<?> enclosing = c.getEnclosingClass();
                Constructor<?> ctor = c.getDeclaredConstructor(enclosing);
                ctor.setAccessible(true);
                return ctor.newInstance(enclosing.isInstance(outer) ? outer : null);
            }
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            AspLog.e(TAG, "fail to create " + c.getName() + ", reason=" + e);
            return null;
        }
    }

    /**
     * The instance fields of c and its superclasses by JSON name: the PrimitiveName value where
     * one is given, and the field name; a subclass's field hides its superclass's.
     */
    private static Map<String, Field> getFields(Class<?> c) {
        Map<String, Field> fields = sFieldCache.get(c);
        if (fields != null) {
            return fields;
        }
        fields = new HashMap<String, Field>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                PrimitiveName pn = f.getAnnotation(PrimitiveName.class);
                if (pn != null && pn.value().length() > 0 && !fields.containsKey(pn.value())) {
                    fields.put(pn.value(), f);
                }
                if (!fields.containsKey(f.getName())) {
                    fields.put(f.getName(), f);
                }
            }
        }
        sFieldCache.put(c, fields);
        return fields;
    }
}
