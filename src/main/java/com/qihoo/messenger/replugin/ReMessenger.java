/*
 * Builds messenger Client and Server objects whose channel is a binder stored under a string name
 * in a global binder table, reached through ReMessengerUtil. The setters return this, so the
 * codec, method factory and log tag can be chained before asClient or asServer. Each asClient or
 * asServer call makes a fresh builder with its own ChannelRegistry. A client registry only looks
 * binders up and caches them, and a server registry only registers them.
 */
package com.qihoo.messenger.replugin;

import android.os.IBinder;
import android.util.Log;

import cysalio.DefaultMessengerCodec;
import cysalio.MessengerSerializer;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Client;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerBuilder;
import com.qihoo.messenger.MessengerCodec;
import com.qihoo.messenger.MessengerMethodFactory;
import com.qihoo.messenger.Server;
import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.replugin.utils.ReMessengerUtil;

/**
 * An utility to config {@link Client} or {@link Server} by {@link ReMessengerUtil}
 * <p>
 *
 * @see ReMessengerUtil
 * @see Client
 * @see Server
 * @see Messenger
 */
@Keep
@Deprecated
public class ReMessenger {
    /**
     * Used only in debug log lines to tell instances apart.
     */
    protected String tag = "RePlugin";

    private MessengerCodec codec;
    private MessengerMethodFactory methodFactory;

    public static String getHostPluginName() {
        return "main";
    }

    public static String defaultServerName() {
        // getPluginName returns an empty string on failure, which yields "plugin::Messenger".
        return wrapServerName(ReMessengerUtil.getPluginName());
    }

    public static String wrapServerName(String pluginName) {
        // Example: plugin "foo" gives "plugin:foo:Messenger", and a null name is replaced by "_",
        // giving "plugin:_:Messenger". Clients and servers must pass the same plugin name to meet.
        return String.format("plugin:%s:%s", pluginName == null ? "_" : pluginName, "Messenger");
    }

    public ReMessenger setCodec(MessengerCodec codec) {
        this.codec = codec;
        return this;
    }

    public ReMessenger setMethodFactory(MessengerMethodFactory methodFactory) {
        this.methodFactory = methodFactory;
        return this;
    }

    public ReMessenger setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The default codec is created on the first build and kept in the field, so later builds reuse
     * it unless setCodec replaces it; a null method factory is passed through as is.
     */
    private MessengerBuilder getMessengerBuilder() {
        if (codec == null) {
            codec = new DefaultMessengerCodec(new MessengerSerializer());
        }
        return MessengerBuilder.create().codec(codec).methodFactory(methodFactory);
    }

    public Client asClient(String plugin) {
        return asClient(plugin, wrapServerName(plugin));
    }

    public Client asClient(final String plugin, final String name) {
        if (Messenger.S_DEBUG)
            Log.d("Messenger", String.format("asClient(%s): plugin = %s, name = %s", tag, plugin, name));

        return getMessengerBuilder().registry(new ChannelRegistry() {
            private IBinder binder;

            private boolean isAlive() {
                // One read, as another thread may clear the field during a lookup.
                IBinder b = binder;
                return b != null && b.isBinderAlive();
            }

            @Override
            public final IBinder get() {
                // Lock-free fast path while the cached binder is alive.
                if (isAlive()) return binder;

                synchronized (this) {
                    // Rechecked under the lock so that concurrent callers fetch only once.
                    if (!isAlive()) {
                        binder = ReMessengerUtil.getGlobalBinder(name);

                        if (binder == null) {
                            // The return value is ignored; the call is made for its side effect
                            // before the lookup is repeated.
                            ReMessengerUtil.fetchContext(plugin);
                            binder = ReMessengerUtil.getGlobalBinder(name);
                        }
                    }
                }

                if (Messenger.S_DEBUG)
                    Log.d("Messenger", String.format("asClient(%s): get plugin = %s, name = %s, binder = %s", tag, plugin, name, binder));

                // Null when both lookups fail.
                return binder;
            }

            @Override
            public final boolean set(IBinder service) {
                // Clients never accept a binder; they only look one up.
                return false;
            }
        }).asClient();
    }

    /**
     * Using the name of current plugin as the name of server
     */
    public Server asServer() {
        return asServer(defaultServerName());
    }

    public Server asServer(final String name) {
        if (Messenger.S_DEBUG)
            Log.d("Messenger", String.format("asServer(%s): name = %s", tag, name));

        return getMessengerBuilder().registry(new ChannelRegistry() {
            @Override
            public final IBinder get() {
                // ignored
                return null;
            }

            @Override
            public final boolean set(IBinder service) {
                // Registration errors are printed and swallowed; set reports whether the binder was
                // registered.
                try {
                    return ReMessengerUtil.registerGlobalBinder(name, service);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        }).asServer();
    }
}
