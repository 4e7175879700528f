package com.zentenia.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 反射工具：finds methods and fields by name in a class and its superclasses, hidden ones included.
 * {@link Reflector} throws {@link ReflectedException}; {@link QuietReflector} never throws and yields
 * null instead.
 */
public class Reflector {

    /**
     * The lookup starts at this class and walks up its superclasses.
     */
    private final Class<?> type;

    /**
     * Null for on(), so only static methods can be called.
     */
    private final Object caller;

    private Method method;

    private Reflector(Class<?> type, Object caller) {
        this.type = type;
        this.caller = caller;
    }

    /**
     * A reflector on the named class, for static calls.
     */
    public static Reflector on(String className) throws ReflectedException {
        try {
            return new Reflector(Class.forName(className), null);
        } catch (Throwable e) {
            throw new ReflectedException("class " + className + " not found", e);
        }
    }

    /**
     * Selects the method; parameterTypes must match the declared ones exactly.
     */
    public Reflector method(String name, Class<?>... parameterTypes) throws ReflectedException {
        // Interfaces are not searched, so default methods are not found.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                // This replaces any earlier selection. A failed lookup leaves the earlier method
                // selected.
                this.method = m;
                return this;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new ReflectedException("method " + name + Arrays.toString(parameterTypes) + " not found in " + type, null);
    }

    /**
     * Calls the selected method, on the bound object or statically, and returns its result.
     */
    @SuppressWarnings("unchecked")
    public <R> R call(Object... args) throws ReflectedException {
        if (method == null) {
            throw new ReflectedException("no method selected", null);
        }
        try {
            // With a null caller an instance method fails here. An exception thrown by the method
            // itself arrives wrapped in InvocationTargetException as the cause.
            return (R) method.invoke(caller, args);
        } catch (Throwable e) {
            throw new ReflectedException("call " + method + " failed", e);
        }
    }

    /**
     * Same walk up the superclasses as method(), for fields.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static class ReflectedException extends Exception {
        public ReflectedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Reflector on an object whose failures are only logged by returning null.
     */
    public static class QuietReflector {

        private final Object caller;

        private Field field;

        private QuietReflector(Object caller) {
            this.caller = caller;
        }

        /**
         * A reflector bound to the object; a null object makes every later step yield null.
         */
        public static QuietReflector with(Object caller) {
            return new QuietReflector(caller);
        }

        public QuietReflector field(String name) {
            // Cleared first, so a failed lookup never returns the previous field's value.
            field = null;
            if (caller != null) {
                try {
                    field = findField(caller.getClass(), name);
                } catch (Throwable e) {
                    field = null;
                }
            }
            return this;
        }

        /**
         * The selected field's value, or null when the object or the field is missing.
         */
        @SuppressWarnings("unchecked")
        public <R> R get() {
            if (field == null) {
                return null;
            }
            try {
                // Primitive values come back boxed.
                return (R) field.get(caller);
            } catch (Throwable e) {
                return null;
            }
        }
    }
}
