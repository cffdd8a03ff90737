/*
 * Hands out proxies of a server's interfaces through MessengerCore, but only while the registry
 * holds a binder. The one-argument form serves under the interface's binary name, so a nested
 * interface uses '$'.
 */
package cysalio;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Client;

/**
 * Proxies of a server's interfaces. A server that cannot be reached now gives null.
 */
public final class MessengerClient implements Client {
    private final MessengerCore core;
    private final ChannelRegistry registry;

    public MessengerClient(MessengerCore core, ChannelRegistry registry) {
        this.core = core;
        this.registry = registry;
    }

    @Override
    public <T> T of(String serviceName, Class<T> rule) {
        // This check runs only when the proxy is created; afterwards the proxy reads the registry
        // on each call.
        if (registry.get() == null) {
            return null;
        }
        return core.proxy(registry, serviceName, rule);
    }

    @Override
    public <T> T of(Class<T> rule) {
        return of(rule.getName(), rule);
    }
}
