/*
 * A static registry that maps every class and interface of a registered object to that object.
 * Callers read an object back by type through get, or have it injected into fields marked Provide.
 * A later object registered under a shared type replaces the earlier one for that type.
 */
package com.selrorex.arch;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class Provider {

    private static final Map<Class<?>, Object> objects = new HashMap<>();

    public static void register(@NonNull Object object) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            objects.put(type, object);
            registerInterfaces(type.getInterfaces(), object);
        }
    }

    private static void registerInterfaces(Class<?>[] interfaces, Object object) {
        for (Class<?> type : interfaces) {
            objects.put(type, object);
            registerInterfaces(type.getInterfaces(), object);
        }
    }

    public static <T> T get(@NonNull Class<T> type) {
        // Gives null for a type that was never registered.
        return type.cast(objects.get(type));
    }

    public static void provide(@NonNull Object target) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Provide.class)) {
                    field.setAccessible(true);
                    try {
                        // Each Provide field, private ones included, gets the object registered
                        // under its declared type, or null if there is none.
                        field.set(target, objects.get(field.getType()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
