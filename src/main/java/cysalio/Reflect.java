package cysalio;

import java.lang.reflect.Method;

public class Reflect {
    private static final String TAG = "Reflect";

    /**
     * 通过反射调用静态方法
     *
     * @param className  class name
     * @param method     method name
     * @param paramTypes parameter types
     * @param args       arguments
     * @return the result, or null on failure
     */
    public static Object invokeStatic(String className, String method, Class<?>[] paramTypes, Object... args) {
        // Any failure (missing class, no public method with these parameter types, or an exception
        // thrown by the method) returns null. That cannot be told apart from a method that returns
        // null.
        try{
            Class<?> cls = Class.forName(className);
            if(cls != null){
                Method execMethod = cls.getMethod(method, paramTypes);
                if(execMethod != null) {
                    execMethod.setAccessible(true);
                    // The receiver is null, so only static methods succeed.
                    return execMethod.invoke(null, args);
                }
            }
        } catch(Throwable e){
        }
        return null;
    }
}
