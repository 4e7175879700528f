package com.dallerio.component.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fluent reflection: pick a type ({@link #on}) or an object ({@link #with}), then a field or a
 * method, then get/set the field or call the method. Fields and methods are looked up through the
 * class and its superclasses, private ones included.
 */
public class Reflector {

    protected Class<?> mType;
    protected Object mCaller;
    protected Field mField;
    protected Method mMethod;

    public static Reflector on(String name) throws ReflectedException {
        try {
            // Any failure to load, linkage errors included, becomes a ReflectedException.
            return on(Class.forName(name));
        } catch (Throwable e) {
            throw new ReflectedException("Oops!", e);
        }
    }

    public static Reflector on(Class<?> type) {
        Reflector reflector = new Reflector();
        reflector.mType = type;
        return reflector;
    }

    /**
     * The object's runtime class becomes the type; fields and methods are then used on it.
     */
    public static Reflector with(Object caller) {
        // A null caller throws NullPointerException here; QuietReflector.with accepts null.
        Reflector reflector = on(caller.getClass());
        reflector.mCaller = caller;
        return reflector;
    }

    public Reflector field(String name) throws ReflectedException {
        // Choosing clears the previous field and method, so after a failed lookup nothing is
        // chosen and get, set and call fail in check.
        mField = null;
        mMethod = null;
        // The first class up the chain that declares the name wins, so a subclass field hides a
        // superclass one. Interfaces are not searched.
        for (Class<?> type = mType; type != null; type = type.getSuperclass()) {
            try {
                mField = type.getDeclaredField(name);
                mField.setAccessible(true);
                return this;
            } catch (Throwable ignore) {
            }
        }
        throw new ReflectedException("No field " + name + " in " + mType);
    }

    public Reflector method(String name, Class<?>... parameterTypes) throws ReflectedException {
        mField = null;
        mMethod = null;
        for (Class<?> type = mType; type != null; type = type.getSuperclass()) {
            try {
                // Parameter types must match the declaration exactly; passing a subtype of a
                // declared parameter type finds nothing.
                mMethod = type.getDeclaredMethod(name, parameterTypes);
                mMethod.setAccessible(true);
                return this;
            } catch (Throwable ignore) {
            }
        }
        throw new ReflectedException("No method " + name + " in " + mType);
    }

    @SuppressWarnings("unchecked")
    public <R> R get() throws ReflectedException {
        check(mField);
        try {
            // With no caller, check lets only a static field get here.
            return (R) mField.get(mCaller);
        } catch (Throwable e) {
            throw new ReflectedException("Oops!", e);
        }
    }

    public Reflector set(Object value) throws ReflectedException {
        check(mField);
        try {
            mField.set(mCaller, value);
            return this;
        } catch (Throwable e) {
            throw new ReflectedException("Oops!", e);
        }
    }

    @SuppressWarnings("unchecked")
    public <R> R call(Object... args) throws ReflectedException {
        check(mMethod);
        try {
            // An exception thrown by the invoked method arrives as the cause of an
            // InvocationTargetException, which is wrapped again here.
            return (R) mMethod.invoke(mCaller, args);
        } catch (Throwable e) {
            throw new ReflectedException("Oops!", e);
        }
    }

    /**
     * True when the type is the named class or one of its superclasses is.
     */
    public boolean isExtends(String parentName) {
        for (Class<?> type = mType; type != null; type = type.getSuperclass()) {
            if (type.getName().equals(parentName)) {
                return true;
            }
        }
        return false;
    }

    protected void check(Member member) throws ReflectedException {
        if (member == null) {
            throw new ReflectedException("No field or method chosen");
        }
        // Static members work with no object (on); instance members need one (with).
        if (mCaller == null && !Modifier.isStatic(member.getModifiers())) {
            throw new ReflectedException(member.getName() + " needs an object");
        }
    }

    public static class ReflectedException extends Exception {

        public ReflectedException(String message) {
            super(message);
        }

        public ReflectedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The same steps without checked exceptions: after a failed step the chain goes on and get()
     * gives null. A null object gives a reflector whose reads are null.
     */
    public static class QuietReflector extends Reflector {

        public static QuietReflector on(Class<?> type) {
            QuietReflector reflector = new QuietReflector();
            reflector.mType = type;
            return reflector;
        }

        public static QuietReflector with(Object caller) {
            // A null caller gives a null type, so field lookups find nothing and get returns null.
            QuietReflector reflector = on(caller == null ? null : caller.getClass());
            reflector.mCaller = caller;
            return reflector;
        }

        @Override
        public QuietReflector field(String name) {
            try {
                // A failed lookup leaves mField null, because super.field cleared it, so a
                // following get returns null.
                super.field(name);
            } catch (Throwable ignore) {
            }
            return this;
        }

        /**
         * Only field and get are quiet; method, call and set still throw ReflectedException.
         */
        @Override
        public <R> R get() {
            try {
                return super.get();
            } catch (Throwable e) {
                return null;
            }
        }
    }
}
