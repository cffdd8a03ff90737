/*
 * Joins a client and a server that share one MessengerCore and one channel registry, and exposes
 * both through a single object. Lookups check the interface with the core first; serving an object
 * registers it under every type name it has.
 */
package com.qihoo.messenger;

import cysalio.InterfaceIntegrityException;
import cysalio.MessengerClient;
import cysalio.MessengerCore;
import cysalio.MessengerServer;

import com.qihoo.messenger.annotation.Keep;

@Keep
public class Messenger implements Client, Server {
    public static final String TAG = "Messenger";
    /**
     * When true, failed interface integrity checks throw; otherwise they are ignored and the proxy
     * is still returned.
     */
    public static boolean S_DEBUG = false;
    private final Client client;
    private final Server server;

    Messenger(MessengerCodec codec, ChannelRegistry channelRegistry,
              MessengerMethodFactory methodFactory) {
        // One core, built from the codec and method factory, is shared so the client and server
        // encode calls the same way.
        final MessengerCore core = new MessengerCore(codec, methodFactory);
        this.client = new MessengerClient(core, channelRegistry);
        this.server = new MessengerServer(core, channelRegistry);
    }

    private void checkInterfaceIntegrity(Class<?> rule, boolean withServiceNameRestrict) {
        try {
            MessengerCore.checkIntegrity(rule, withServiceNameRestrict);
        } catch (InterfaceIntegrityException e) {
            if (S_DEBUG) {
                throw e;
            }
        }
    }

    @Override
    public void release() {
        // Releases only the server side.
        server.release();
    }

    @Override
    public <T> T of(String serviceName, Class<T> rule) {
        checkInterfaceIntegrity(rule, true);
        return client.of(serviceName, rule);
    }

    @Override
    public <T> T of(Class<T> rule) {
        checkInterfaceIntegrity(rule, true);
        return client.of(rule);
    }

    @Override
    public Server serve(Object service) {
        serveInherited(service.getClass(), service);
        return this;
    }

    @Override
    public Server serve(String serviceName, Object service) {
        server.serve(serviceName, service);
        return this;
    }

    /**
     * Walks the class, each superclass up to but not including Object, and each interface
     * recursively. For class A extends B implements I, the service is served as A, B and I. An
     * interface reached by more than one path is passed to server.serve more than once.
     */
    private void serveInherited(Class<?> cls, Object service) {
        if (cls == null || cls == Object.class) {
            return;
        }
        serve(cls.getName(), service);
        serveInherited(cls.getSuperclass(), service);
        Class<?>[] interfaces = cls.getInterfaces();
        for (Class<?> aInterface : interfaces) {
            serveInherited(aInterface, service);
        }
    }
}
