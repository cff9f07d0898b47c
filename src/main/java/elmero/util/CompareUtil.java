package elmero.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.http.cookie.Cookie;

import android.net.NetworkInfo;
import android.text.TextUtils;

/** Null-safe comparisons: true when both sides are equal (or both null). */
public final class CompareUtil {
    private static final int MAX_DEPTH = 8;

    private CompareUtil() {
    }

    public static boolean compareString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Equal objects: equals() where the class has it, else the same class with equal fields
     * (compared the same way, arrays element by element).
     */
    public static boolean compareObject(Object a, Object b) {
        return compareObject(a, b, 0);
    }

    private static boolean compareObject(Object a, Object b, int depth) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        if (a.equals(b)) {
            return true;
        }
        if (depth >= MAX_DEPTH) {
            return false;
        }
        Class<?> c = a.getClass();
        if (c.isArray()) {
            int n = Array.getLength(a);
            if (n != Array.getLength(b)) {
                return false;
            }
            for (int i = 0; i < n; i++) {
                if (!compareObject(Array.get(a, i), Array.get(b, i), depth + 1)) {
                    return false;
                }
            }
            return true;
        }
        if (overridesEquals(c) || c.getName().startsWith("java.") || c.getName().startsWith("android.")) {
            return false;
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    if (!compareObject(f.get(a), f.get(b), depth + 1)) {
                        return false;
                    }
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean overridesEquals(Class<?> c) {
        try {
            return c.getMethod("equals", Object.class).getDeclaringClass() != Object.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** The same cookie: same name, domain and path (the value may differ). */
    public static boolean compareCookie(Cookie a, Cookie b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return compareString(a.getName(), b.getName())
                && (a.getDomain() == null ? b.getDomain() == null : a.getDomain().equalsIgnoreCase(b.getDomain()))
                && compareString(normPath(a.getPath()), normPath(b.getPath()));
    }

    private static String normPath(String p) {
        return TextUtils.isEmpty(p) ? "/" : p;
    }

    /** The same connection: same type, subtype, state and extra info (APN). */
    public static boolean compareNetworkInfo(NetworkInfo a, NetworkInfo b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.getType() == b.getType() && a.getSubtype() == b.getSubtype() && a.getState() == b.getState()
                && compareString(a.getExtraInfo(), b.getExtraInfo());
    }
}
