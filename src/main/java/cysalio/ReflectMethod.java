package cysalio;

import java.lang.reflect.Method;

/**
 * A static method resolved once by class name through a class loader. Resolving throws when the
 * class or method is missing; invoke wraps a failure in a RuntimeException.
 */
public final class ReflectMethod {
    private final Method method;

    public ReflectMethod(ClassLoader loader, String className, String methodName, Class<?>[] types) throws Exception {
        method = loader.loadClass(className).getMethod(methodName, types);
        method.setAccessible(true);
    }

    public Object invoke(Object... args) {
        try {
            return method.invoke(null, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
