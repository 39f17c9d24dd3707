// Part of the Firebase Firestore SDK stand-in (not served here): maps beans to stored values and back.
// Stored values: null, String, Boolean, Long, Double, Date, List, Map<String, Object>.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private Mapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object bean) {
        Object v = toValue(bean);
        if (!(v instanceof Map)) throw new IllegalArgumentException("Invalid document data: " + bean);
        return (Map<String, Object>) v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> data) {
        return (Map<String, Object>) toValue(data);
    }

    /** Converts to a stored value (always a fresh copy); beans become maps through their public getters. */
    static Object toValue(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        // Short and Byte values are widened and stored here; Firestore's mapper rejects them,
        // asking for int, long, float or double.
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) return ((Number) o).longValue();
        if (o instanceof Number) return ((Number) o).doubleValue();
        // Firestore's mapper rejects Character values instead of storing a one-letter string.
        if (o instanceof Character) return o.toString();
        // Dates stay Date values here; Firestore stores them as Timestamp values, which read back
        // into Date fields.
        if (o instanceof Date) return new Date(((Date) o).getTime());
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object e : (Collection<?>) o) list.add(toValue(e));
            return list;
        }
        if (o instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Non-string keys are turned into strings here; Firestore rejects maps with non-string
            // keys.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) map.put(String.valueOf(e.getKey()), toValue(e.getValue()));
            return map;
        }
        // Only public getters are read here, and an enum is mapped like any other bean; Firestore
        // also writes public fields and stores an enum as its name.
        Map<String, Object> map = new TreeMap<>();
        for (Method m : o.getClass().getMethods()) {
            String name = getterName(m);
            if (name != null) map.put(name, toValue(invoke(m, o)));
        }
        return map;
    }

    /** Builds a T with its no-arg constructor, then fills each key through a matching setter, else a matching field. */
    static <T> T toObject(Map<String, Object> data, Class<T> cls) {
        T obj;
        try {
            Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            obj = c.newInstance();
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + cls.getName() + " needs a no-argument constructor", e);
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String key = e.getKey();
            Method setter = findSetter(cls, key);
            Field field = setter == null ? findField(cls, key) : null;
            if (setter == null && field == null) continue; // unknown keys are ignored
            Type type = setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
            Object value = convert(e.getValue(), type, key);
            if (value == null && rawClass(type).isPrimitive()) continue;
            try {
                if (setter != null) {
                    invoke(setter, obj, value);
                } else {
                    field.setAccessible(true);
                    field.set(obj, value);
                }
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            }
        }
        return obj;
    }

    static Object getPath(Map<String, Object> data, String path) {
        Object cur = data;
        for (String part : path.split("\\.")) {
            if (!(cur instanceof Map)) return null;
            cur = ((Map<?, ?>) cur).get(part);
        }
        return cur;
    }

    @SuppressWarnings("unchecked")
    static void setPath(Map<String, Object> data, String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> cur = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = cur.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                cur.put(parts[i], next);
            }
            cur = (Map<String, Object>) next;
        }
        cur.put(parts[parts.length - 1], value);
    }

    /** Order of stored values: null < booleans < numbers < dates < strings < others (two others compare equal only when equals() holds). */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return ((String) a).compareTo((String) b);
            // Lists and maps share this rank and get no order between unequal values; Firestore
            // sorts arrays before maps and compares them element by element.
            case 5:
                return a.equals(b) ? 0 : 1;
            default:
                return 0;
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** getX()/isX() -> "x" with its leading run of capitals lower-cased (getTagID -> "tagID", getURL -> "url"), or its @PropertyName. */
    private static String getterName(Method m) {
        if (m.getParameterTypes().length != 0 || m.getReturnType() == void.class || skip(m)) return null;
        String n = m.getName();
        String rest = null;
        if (n.startsWith("get")) rest = n.substring(3);
        else if (n.startsWith("is") && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) rest = n.substring(2);
        return rest == null || rest.isEmpty() ? null : propertyName(m.getAnnotation(PropertyName.class), rest);
    }

    private static Method findSetter(Class<?> cls, String key) {
        for (Method m : cls.getMethods()) {
            String n = m.getName();
            if (m.getParameterTypes().length != 1 || !n.startsWith("set") || n.length() == 3 || skip(m)) continue;
            if (key.equals(propertyName(m.getAnnotation(PropertyName.class), n.substring(3)))) return m;
        }
        return null;
    }

    private static Field findField(Class<?> cls, String key) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Exclude.class) || f.isSynthetic()) continue;
                PropertyName p = f.getAnnotation(PropertyName.class);
                if (key.equals(p != null ? p.value() : f.getName())) return f;
            }
        }
        return null;
    }

    private static boolean skip(Method m) {
        return Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()
                || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class);
    }

    private static String propertyName(PropertyName annotation, String name) {
        if (annotation != null) return annotation.value();
        char[] c = name.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    private static Object convert(Object v, Type type, String key) {
        if (v == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return toValue(v);
        if (raw == String.class && v instanceof String) return v;
        if ((raw == boolean.class || raw == Boolean.class) && v instanceof Boolean) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            // Longs outside the int range wrap here, so 2147483648 becomes -2147483648; Firestore
            // throws for a value outside the 32-bit range.
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == short.class || raw == Short.class) return n.shortValue();
            if (raw == byte.class || raw == Byte.class) return n.byteValue();
        }
        if (Date.class.isAssignableFrom(raw) && v instanceof Date) return new Date(((Date) v).getTime());
        if (raw.isAssignableFrom(ArrayList.class) && v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object e : (List<?>) v) list.add(convert(e, typeArg(type, 0), key));
            return list;
        }
        if (raw.isAssignableFrom(LinkedHashMap.class) && v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), convert(e.getValue(), typeArg(type, 1), key));
            return map;
        }
        if (v instanceof Map && !raw.isPrimitive() && !raw.isInterface() && !raw.getName().startsWith("java.")) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) v;
            return toObject(m, raw);
        }
        throw new RuntimeException("Could not convert value of type " + v.getClass().getName()
                + " to " + raw.getName() + " (property '" + key + "')");
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        if (t instanceof WildcardType) return rawClass(((WildcardType) t).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArg(Type t, int i) {
        if (!(t instanceof ParameterizedType)) return Object.class;
        Type[] args = ((ParameterizedType) t).getActualTypeArguments();
        return i < args.length ? args[i] : Object.class;
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) return (RuntimeException) cause;
        if (cause instanceof Error) throw (Error) cause;
        return new RuntimeException(cause);
    }
}
