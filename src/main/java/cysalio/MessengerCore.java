/*
 * Turns interface calls into Binder transactions and back. proxy writes each call into a parcel
 * and transacts on whatever binder the registry holds at call time; stub reads the same fields,
 * finds the service and the public method with the same key, invokes it and writes back either the
 * result or an exception. Both directions share the methods cache, so keys on both sides come from
 * one MessengerMethodFactory. writeArg and readArg are a pair that must agree on the one-int tag
 * before each argument.
 */
package cysalio;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.MessengerCodec;
import com.qihoo.messenger.MessengerMethodFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries calls over a Binder. A call is one transaction: service name, method key, then each
 * argument. An argument whose declared type is an interface of the caller's own (not java.*)
 * crosses as a callback binder that serves that one object; the other side gets a proxy of it.
 */
public final class MessengerCore {
    /**
     * The single name a callback object is served and looked up under; writeArg and readArg both
     * use it.
     */
    private static final String CALLBACK = "callback";
    private final MessengerCodec codec;
    private final MessengerMethodFactory methodFactory;
    /**
     * Shared by proxy calls and incoming transactions, which can run on different threads.
     */
    private final Map<Method, MessengerMethod> methods = new ConcurrentHashMap<>();

    public MessengerCore(MessengerCodec codec, MessengerMethodFactory methodFactory) {
        this.codec = codec;
        this.methodFactory = methodFactory;
    }

    /**
     * Only interfaces can be proxied; with the service-name restriction their name must also be
     * reachable, so they may not be local or anonymous.
     */
    public static void checkIntegrity(Class<?> rule, boolean withServiceNameRestrict) {
        // A null rule is rejected too, with the message "null is not an interface".
        if (rule == null || !rule.isInterface()) {
            throw new InterfaceIntegrityException(rule + " is not an interface");
        }
        // getCanonicalName returns null for local and anonymous classes.
        if (withServiceNameRestrict && rule.getCanonicalName() == null) {
            throw new InterfaceIntegrityException(rule + " has no name to serve under");
        }
    }

    /**
     * Any interface outside java.* counts, including android.* ones; java.util.List or
     * java.lang.Runnable arguments go through the codec.
     */
    private static boolean isCallbackType(Class<?> type) {
        return type.isInterface() && !type.getName().startsWith("java.");
    }

    /**
     * Builds a MessengerMethod on first sight of a Method and reuses it afterwards.
     */
    private MessengerMethod method(Method method) {
        MessengerMethod m = methods.get(method);
        if (m == null) {
            m = methodFactory.build(method);
            methods.put(method, m);
        }
        return m;
    }

    private void writeArg(Parcel parcel, Class<?> type, Object value) {
        // Tag 1 marks a callback binder and tag 0 a codec value. A null, a non-callback declared
        // type or a value that is already an IBinder takes tag 0.
        if (value != null && isCallbackType(type) && !(value instanceof IBinder)) {
            parcel.writeInt(1);
            // Each callback argument gets its own new stub, so the receiver calls back into
            // exactly this object.
            parcel.writeStrongBinder(stub(Collections.singletonMap(CALLBACK, value)));
        } else {
            parcel.writeInt(0);
            codec.encode(parcel, value);
        }
    }

    private Object readArg(Parcel parcel, Class<?> type) {
        if (parcel.readInt() == 1) {
            final IBinder binder = parcel.readStrongBinder();
            // Fixed to the received binder; set refuses any replacement, so this proxy always
            // targets the sender's callback stub.
            return proxy(new ChannelRegistry() {
                @Override
                public IBinder get() {
                    return binder;
                }

                @Override
                public boolean set(IBinder service) {
                    return false;
                }
            }, CALLBACK, type);
        }
        // For primitive declared types getClassLoader is null, and that null is what the codec
        // receives.
        return codec.decode(parcel, type.getClassLoader());
    }

    /**
     * Boxed zero or false for primitives and null otherwise; a proxy returning null for a
     * primitive return type would throw NullPointerException on unboxing.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == char.class) return (char) 0;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }

    /**
     * A proxy that sends every interface call through the registry's binder. A call made while no
     * binder is reachable gives its return type's default.
     */
    @SuppressWarnings("unchecked")
    public <T> T proxy(final ChannelRegistry registry, final String serviceName, final Class<T> rule) {
        return (T) Proxy.newProxyInstance(rule.getClassLoader(), new Class[]{rule}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getDeclaringClass() == Object.class) {
                    switch (m.getName()) {
                        case "equals":
                            // Identity only, so two proxies over the same binder are never equal.
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return rule.getName() + "@" + serviceName;
                    }
                }
                IBinder binder = registry.get();
                if (binder == null) {
                    return defaultValue(m.getReturnType());
                }
                Class<?>[] types = m.getParameterTypes();
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(serviceName);
                    data.writeString(method(m).key);
                    // args is null for a method with no parameters, but types is then empty and
                    // the loop never reads it.
                    for (int i = 0; i < types.length; i++) {
                        writeArg(data, types[i], args[i]);
                    }
                    // Flags 0 make the call two-way, so the caller blocks until the stub's
                    // onTransact returns.
                    binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows what the stub wrote, which is always an IllegalStateException
                    // carrying the cause's text.
                    reply.readException();
                    Object result = codec.decode(reply, rule.getClassLoader());
                    // A void method or a null reply yields the return type's default.
                    return result == null ? defaultValue(m.getReturnType()) : result;
                } finally {
                    // Both parcels are recycled whether the call returned or threw.
                    data.recycle();
                    reply.recycle();
                }
            }
        });
    }

    /**
     * A binder that runs calls on the services it is given, looked up by name.
     */
    public Binder stub(final Map<String, Object> services) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Other codes are reported as not handled.
                if (code != IBinder.FIRST_CALL_TRANSACTION) {
                    return false;
                }
                try {
                    String serviceName = data.readString();
                    String key = data.readString();
                    // The map is read on every call, so services added after the stub was built
                    // are still found.
                    Object service = services.get(serviceName);
                    if (service == null) {
                        throw new IllegalStateException("no service " + serviceName);
                    }
                    Method target = null;
                    // getMethods includes inherited public methods; the first one with the
                    // caller's key is used.
                    for (Method m : service.getClass().getMethods()) {
                        if (method(m).key.equals(key)) {
                            target = m;
                            break;
                        }
                    }
                    if (target == null) {
                        throw new IllegalStateException("no method " + key + " in " + serviceName);
                    }
                    Class<?>[] types = target.getParameterTypes();
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        args[i] = readArg(data, types[i]);
                    }
                    // Lets a public method of a non-public class, such as an anonymous
                    // implementation, be invoked reflectively.
                    target.setAccessible(true);
                    Object result = target.invoke(service, args);
                    reply.writeNoException();
                    codec.encode(reply, result);
                } catch (Throwable t) {
                    // Unwraps the reflection wrapper so the log and the reply carry the callee's
                    // own exception.
                    Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                    Log.w("Messenger", "call failed", cause);
                    // Only the cause's text crosses, so the caller never sees the original
                    // exception type.
                    reply.writeException(new IllegalStateException(String.valueOf(cause)));
                }
                // True after failure too, because the exception is now in the reply for
                // readException.
                return true;
            }
        };
    }
}
