/*
 * Reflection helpers that load a class by name from a given loader. They find a field or method by
 * walking up the superclasses, stopping before Object, make it accessible, and read or invoke it.
 * Failures inside ReflectUtils are printed and turned into a null result rather than thrown.
 * Callers therefore cannot tell a missing member from a null value.
 */
package cysalio;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final public class ReflectUtils {

    /**
     * Shared zero-length array passed to invoke when the caller gives null args.
     */
    private static Object[] EMPTY_ARGS = new Object[0];

    /**
     * obj is null for static calls. Returns null when no method matches the exact parameter types
     * or the call throws; exceptions raised by the target arrive wrapped and are swallowed here.
     */
    private static <T> T invokeMethod(Class<?> cls, Object obj, String methodName, Class<?>[] types, Object... args) {
        Method method = findMethod(cls, methodName, types);
        if (null == method) {
            return null;
        }
        if (args == null) {
            args = EMPTY_ARGS;
        }
        try {
            return (T) method.invoke(obj, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T getStaticField(ClassLoader loader, String className, String fieldName) {
        try {
            return getStaticFieldValue(loader.loadClass(className), fieldName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Callers pass null for methodParamTypes to mean a no-argument method. getDeclaredMethod
     * treats a null parameter array as empty.
     */
    public static <T> T invokeStaticMethod(ClassLoader loader, String className, String methodName, Class<?>[] methodParamTypes, Object... args) {
        try {
            return invokeMethod(loader.loadClass(className), null, methodName, methodParamTypes, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Searches the runtime class of obj, so obj must not be null. The parameter types are the
     * arguments' classes.
     */
    public static <T> T invokeInstanceMethod(Object obj, String methodName, Object... args) {
        // Every argument must be non-null, since its class is read. Boxed classes such as Integer
        // are used as the types, so a method declared with primitive parameters is not found.
        Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = args[i].getClass();
        }
        return invokeMethod(obj.getClass(), obj, methodName, types, args);
    }

    /**
     * Returns the first field named fieldName from cls upward. An empty name returns null at once,
     * and so does reaching Object without a match.
     */
    private static Field findField(Class cls, String fieldName) {
        while (cls != null && cls != Object.class) {
            if (!TextUtils.isEmpty(fieldName)) {
                try {
                    Field declaredField = cls.getDeclaredField(fieldName);
                    if (!declaredField.isAccessible()) {
                        declaredField.setAccessible(true);
                    }
                    return declaredField;
                } catch (NoSuchFieldException e) {
                    cls = cls.getSuperclass();
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Same walk as findField, but the parameter types must match exactly. A declaration in a
     * subclass is found before one higher up.
     */
    private static Method findMethod(Class cls, String methodName, Class... paramsType) {
        while (cls != null && cls != Object.class) {
            if (!TextUtils.isEmpty(methodName)) {
                try {
                    Method declaredMethod = cls.getDeclaredMethod(methodName, paramsType);
                    declaredMethod.setAccessible(true);
                    return declaredMethod;
                } catch (NoSuchMethodException e) {
                    cls = cls.getSuperclass();
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * A missing field makes findField return null. The resulting exception is caught and null
     * returned, as for any access failure; get(null) reads the static value.
     */
    private static <T> T getStaticFieldValue(Class cls, String fieldName) {
        try {
            return (T) findField(cls, fieldName).get(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
