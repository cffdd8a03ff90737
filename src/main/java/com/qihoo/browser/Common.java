/*
 * Static entry points that hand out shared host-side services: the host delegate, the header
 * source, the stats reporter and a plugin-fetcher interface resolved through the plugin hub's
 * client. The debug flag reads the host's log setting only after the host is initialized.
 */
package com.qihoo.browser;

import cysalio.HeaderProvider;
import cysalio.HeaderSource;
import cysalio.HostDelegate;
import cysalio.PluginHub;
import cysalio.StatsReporter;

import com.qihoo.browser.v5plugin.api.IV5PluginFetcher;
import com.qihoo.messenger.annotation.Keep;
import com.qihoo360.replugin.RePlugin;

@Keep
public class Common {
    public static HostDelegate getHost() {
        return HostDelegate.getInstance();
    }

    public static boolean debug() {
        // Until RePlugin reports the host initialized, the host delegate is not consulted and
        // debug output defaults to on.
        if (RePlugin.isHostInitialized()) {
            return Common.getHost().isHostLogEnable();
        }
        return true;
    }

    public static HeaderSource getServerParameters() {
        return HeaderProvider.INSTANCE;
    }

    public static StatsReporter getQdas() {
        return StatsReporter.getInstance();
    }

    public static IV5PluginFetcher getV5PluginFetcher() {
        // The interface is resolved through the hub's client on every call; nothing is cached
        // here.
        return PluginHub.Holder.get().client.of(IV5PluginFetcher.class);
    }
}
