/*
 * Forwards each getter to one PluginBrowserHost created along with the class, so every caller of
 * getInstance shares the same host reader. The delegate adds no caching or conversion of its own.
 */
package cysalio;

/**
 * The host as the plug-in reads it: one PluginBrowserHost for the process.
 */
public final class HostDelegate {
    private static final HostDelegate instance = new HostDelegate();
    /**
     * Created eagerly when the class loads, together with the instance.
     */
    private final PluginBrowserHost host = new PluginBrowserHost();

    public static HostDelegate getInstance() {
        return instance;
    }

    public String getHostQdasKey() {
        return host.getHostQdasKey();
    }

    public String getChannel() {
        return host.getChannel();
    }

    public boolean isHostLogEnable() {
        return host.isHostLogEnable();
    }

    public String getVerifyId() {
        return host.getVerifyId();
    }

    public String getOAID() {
        return host.getOAID();
    }

    public String getAndroidId() {
        return host.getAndroidId();
    }

    public String getUUID() {
        return host.getUUID();
    }

    public String getHostVersionName() {
        return host.getHostVersionName();
    }

    public String getBid() {
        return host.getBid();
    }
}
