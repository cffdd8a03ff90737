/*
 * Keeps served objects in one map and publishes a single stub over it. The first serve builds the
 * stub and calls registry.set; later serves only add entries, which the stub sees on its next
 * call. release empties the map and drops the binder, so the next serve builds and publishes a
 * fresh stub.
 */
package cysalio;

import android.os.IBinder;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves objects by name through one binder, published to the registry on the first serve.
 */
public final class MessengerServer implements Server {
    private final MessengerCore core;
    private final ChannelRegistry registry;
    private final Map<String, Object> services = new ConcurrentHashMap<>();
    private IBinder binder;

    public MessengerServer(MessengerCore core, ChannelRegistry registry) {
        this.core = core;
        this.registry = registry;
    }

    @Override
    public Server serve(Object service) {
        return serve(service.getClass().getName(), service);
    }

    @Override
    public synchronized Server serve(String serviceName, Object service) {
        // Serving a name a second time keeps the later object.
        services.put(serviceName, service);
        if (binder == null) {
            binder = core.stub(services);
            registry.set(binder);
        }
        return this;
    }

    @Override
    public synchronized void release() {
        services.clear();
        binder = null;
    }
}
