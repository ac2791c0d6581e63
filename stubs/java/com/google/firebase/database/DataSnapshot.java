// Stand-in for the unserved Firebase Realtime Database library: a node's JSON value, its children and its mapping onto a class.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    // An object's children come in key order, an array's in index order without the empty ones.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) keys.add(it.next());
            // Keys are sorted here as plain strings, so "10" comes before "2"; Firebase puts
            // integer-like keys first, in numeric order.
            Collections.sort(keys);
            for (String key : keys) children.add(new DataSnapshot(object.opt(key)));
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) if (!array.isNull(i)) children.add(new DataSnapshot(array.opt(i)));
        }
        return children;
    }

    // Makes the class through its no-arg constructor and fills it by key: the setter setKey, else the field key.
    public <T> T getValue(Class<T> valueType) {
        // A node that is not a JSON object gives null here, even for a class such as String,
        // whereas Firebase converts a leaf value to the requested type.
        if (!(value instanceof JSONObject)) return null;
        JSONObject object = (JSONObject) value;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                if (object.isNull(key)) continue;
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                Method method = null;
                for (Method m : valueType.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterTypes().length == 1) method = m;
                }
                if (method != null) {
                    method.invoke(result, convert(object.get(key), method.getParameterTypes()[0]));
                } else {
                    for (Class<?> c = valueType; c != null; c = c.getSuperclass()) {
                        try {
                            Field field = c.getDeclaredField(key);
                            field.setAccessible(true);
                            field.set(result, convert(object.get(key), field.getType()));
                            break;
                        } catch (NoSuchFieldException ignored) {
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Cannot map the node onto " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) return String.valueOf(value);
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        return value;
    }
}
