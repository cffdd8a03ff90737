package com.qihoo.messenger;

import com.qihoo.messenger.annotation.Keep;

/**
 * Gives proxies of interfaces served on the other side of the channel, or null when no server is
 * reachable.
 */
@Keep
public interface Client {
    <T> T of(String serviceName, Class<T> rule);

    <T> T of(Class<T> rule);
}
