package elmero.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection without checked exceptions: a call that cannot be made (no class, no member, or the
 * member throws) is logged and gives null (false for the tests).
 * "Declared" members are looked up in the class and its superclasses, private ones included;
 * the others are public members (Class.getMethod). A method name "&lt;init&gt;" means a constructor.
 */
public final class ReflectHelper {
    private static final String TAG = "ReflectHelper";

    private ReflectHelper() {
    }

    private static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    private static void log(String what, Throwable e) {
        AspLog.w(TAG, what + " fail, reason=" + e);
    }

    public static boolean classSupported(String className) {
        return forName(className) != null;
    }

    /** Whether the named class exists and is (or derives from) the given type. */
    public static boolean classDerivedFrom(String className, Class<?> base) {
        Class<?> c = className == null ? null : forName(className);
        return c != null && base.isAssignableFrom(c);
    }

    public static boolean methodSupported(String className, String methodName, Class<?>[] types) {
        Class<?> c = forName(className);
        return c != null && findMethodOrConstructor(c, methodName, types) != null;
    }

    public static boolean methodSupported(Object target, String methodName, Class<?>[] types) {
        return target != null && findMethodOrConstructor(target.getClass(), methodName, types) != null;
    }

    private static Object findMethodOrConstructor(Class<?> c, String methodName, Class<?>[] types) {
        Class<?>[] t = types == null ? new Class<?>[0] : types;
        if ("<init>".equals(methodName)) {
            try {
                return c.getConstructor(t);
            } catch (Throwable e) {
                return null;
            }
        }
        try {
            return c.getMethod(methodName, t);
        } catch (Throwable e) {
            return findDeclaredMethod(c, methodName, t);
        }
    }

    private static Method findDeclaredMethod(Class<?> c, String methodName, Class<?>[] types) {
        Class<?>[] t = types == null ? new Class<?>[0] : types;
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Method m = k.getDeclaredMethod(methodName, t);
                m.setAccessible(true);
                return m;
            } catch (Throwable e) {
                // try the superclass
            }
        }
        return null;
    }

    private static Field findDeclaredField(Class<?> c, String fieldName) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (Throwable e) {
                // try the superclass
            }
        }
        return null;
    }

    // ---- methods

    public static Method getDeclaredMethod(Class<?> c, String methodName, Class<?>... types) {
        return c == null ? null : findDeclaredMethod(c, methodName, types);
    }

    /** Calls a public method of the target (else one declared in its class or a superclass). */
    public static Object callMethod(Object target, String methodName, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        Method m;
        try {
            m = target.getClass().getMethod(methodName, types == null ? new Class<?>[0] : types);
        } catch (Throwable e) {
            m = findDeclaredMethod(target.getClass(), methodName, types);
        }
        if (m == null) {
            log("callMethod " + methodName, new NoSuchMethodException(methodName));
            return null;
        }
        return callMethod(target, m, args == null ? new Object[0] : args);
    }

    /** Calls a method found beforehand (see {@link #getDeclaredMethod}). */
    public static Object callMethod(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            log("callMethod " + method.getName(), e);
            return null;
        }
    }

    /** Calls a method declared in the target's class or one of its superclasses. */
    public static Object callDeclaredMethod(Object target, String methodName, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        Method m = findDeclaredMethod(target.getClass(), methodName, types);
        if (m == null) {
            log("callDeclaredMethod " + methodName, new NoSuchMethodException(methodName));
            return null;
        }
        return callMethod(target, m, args == null ? new Object[0] : args);
    }

    /** Calls a method declared in the named class (a superclass of the target's). */
    public static Object callDeclaredMethod(Object target, String className, String methodName, Class<?>[] types,
            Object[] args) {
        Class<?> c = forName(className);
        if (c == null || target == null) {
            return null;
        }
        Method m = findDeclaredMethod(c, methodName, types);
        if (m == null) {
            log("callDeclaredMethod " + className + "." + methodName, new NoSuchMethodException(methodName));
            return null;
        }
        return callMethod(target, m, args == null ? new Object[0] : args);
    }

    public static Object callStaticMethod(Class<?> c, String methodName, Class<?>[] types, Object[] args) {
        if (c == null) {
            return null;
        }
        Method m = findDeclaredMethod(c, methodName, types);
        if (m == null) {
            log("callStaticMethod " + c.getName() + "." + methodName, new NoSuchMethodException(methodName));
            return null;
        }
        return callMethod(null, m, args == null ? new Object[0] : args);
    }

    public static Object callStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        return callStaticMethod(forName(className), methodName, types, args);
    }

    // ---- fields

    public static Field getDeclaredField(Class<?> c, String fieldName) {
        return c == null ? null : findDeclaredField(c, fieldName);
    }

    /** The names of the fields declared in the object's class (not static, not synthetic). */
    public static String[] getDeclaredFieldNames(Object target) {
        List<String> names = new ArrayList<String>();
        if (target != null) {
            for (Field f : target.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    names.add(f.getName());
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public static Object getFieldValue(Object target, Field field) {
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable e) {
            log("getFieldValue " + field.getName(), e);
            return null;
        }
    }

    public static Object getDeclaredFieldValue(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        return getFieldValue(target, findDeclaredField(target.getClass(), fieldName));
    }

    /** The value of a field declared in the named class (a superclass of the target's). */
    public static Object getDeclaredFieldValue(Object target, String className, String fieldName) {
        Class<?> c = forName(className);
        if (c == null || target == null) {
            return null;
        }
        return getFieldValue(target, findDeclaredField(c, fieldName));
    }

    public static boolean setDeclaredFieldValue(Object target, String fieldName, Object value) {
        if (target == null) {
            return false;
        }
        return setFieldValue(target, findDeclaredField(target.getClass(), fieldName), value);
    }

    public static boolean setDeclaredFieldValue(Object target, String className, String fieldName, Object value) {
        Class<?> c = forName(className);
        if (c == null || target == null) {
            return false;
        }
        return setFieldValue(target, findDeclaredField(c, fieldName), value);
    }

    private static boolean setFieldValue(Object target, Field f, Object value) {
        if (f == null) {
            return false;
        }
        try {
            f.set(target, value);
            return true;
        } catch (Throwable e) {
            log("setFieldValue " + f.getName(), e);
            return false;
        }
    }

    public static Object getStaticFieldValue(Class<?> c, String fieldName) {
        if (c == null) {
            return null;
        }
        return getFieldValue(null, findDeclaredField(c, fieldName));
    }

    public static Object getStaticFieldValue(String className, String fieldName) {
        return getStaticFieldValue(forName(className), fieldName);
    }

    // ---- instances

    public static Object newInstance(String className) {
        return newInstance(forName(className), null, null);
    }

    public static Object newInstance(Class<?> c) {
        return newInstance(c, null, null);
    }

    public static Object newInstance(String className, Class<?>[] types, Object[] args) {
        Class<?> c = className == null ? null : forName(className);
        if (c == null) {
            log("newInstance " + className, new ClassNotFoundException(className));
            return null;
        }
        return newInstance(c, types, args);
    }

    public static Object newInstance(Class<?> c, Class<?>[] types, Object[] args) {
        if (c == null) {
            return null;
        }
        try {
            Constructor<?> ctor = c.getDeclaredConstructor(types == null ? new Class<?>[0] : types);
            ctor.setAccessible(true);
            return ctor.newInstance(args == null ? new Object[0] : args);
        } catch (Throwable e) {
            log("newInstance " + c.getName(), e);
            return null;
        }
    }

    /** A new array of the component type and length. */
    public static Object newInstance(Class<?> componentType, int length) {
        return componentType == null ? null : Array.newInstance(componentType, length);
    }
}
