package com.qihoo.messenger;

import com.qihoo.messenger.annotation.Keep;

/**
 * Serves objects under names, so that clients can call them through the channel.
 */
@Keep
public interface Server {
    Server serve(Object service);

    Server serve(String serviceName, Object service);

    void release();
}
