/*
 * Holds one messenger client of the host plug-in, created when Holder is first used and shared
 * through Holder.get.
 */
package cysalio;

import com.qihoo.messenger.Client;
import com.qihoo.messenger.replugin.ReMessenger;

/**
 * The plug-in's messenger client of its host.
 */
public final class PluginHub {
    public final Client client = new ReMessenger().asClient(ReMessenger.getHostPluginName());

    public static final class Holder {
        private static final PluginHub instance = new PluginHub();

        public static PluginHub get() {
            return instance;
        }
    }
}
