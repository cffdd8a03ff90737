/*
 * Builds a Messenger by collecting a required channel registry and an optional codec and method
 * factory, then handing back the result as a Client or a Server. Both exits call build(), which
 * fills in the defaults and checks the registry first.
 */
package com.qihoo.messenger;

import cysalio.DefaultMessengerCodec;
import cysalio.DefaultMethodFactory;
import cysalio.MessengerSerializer;

import com.qihoo.messenger.annotation.Keep;

@Keep
public final class MessengerBuilder {
    private ChannelRegistry registry;
    private MessengerCodec codec;
    private MessengerMethodFactory methodFactory;

    private MessengerBuilder() {
    }

    public static MessengerBuilder create() {
        return new MessengerBuilder();
    }

    private void wrapperParameters() {
        // A missing codec or method factory gets a default, so passing null to those setters
        // restores the default.
        if (codec == null) {
            codec = new DefaultMessengerCodec(new MessengerSerializer());
        }
        if (registry == null) {
            // The registry has no default; asClient() or asServer() without one throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("ChannelRegistry must set!");
        }
        if (methodFactory == null) {
            methodFactory = new DefaultMethodFactory();
        }
    }

    private Messenger build() {
        wrapperParameters();
        return new Messenger(codec, registry, methodFactory);
    }

    public final MessengerBuilder registry(ChannelRegistry registry) {
        this.registry = registry;
        return this;
    }

    public final MessengerBuilder codec(MessengerCodec codec) {
        this.codec = codec;
        return this;
    }

    public final MessengerBuilder methodFactory(MessengerMethodFactory methodFactory) {
        this.methodFactory = methodFactory;
        return this;
    }

    public final Client asClient() {
        // Each call builds a new Messenger, so asClient() and asServer() return separate instances
        // with separate cores.
        return build();
    }

    public final Server asServer() {
        return build();
    }
}
