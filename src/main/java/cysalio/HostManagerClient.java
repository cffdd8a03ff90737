/*
 * Lazily binds to the host's manager service through the RePlugin global binder
 * local_host_manager. It uses that service to map this plugin's resource IDs to host resource IDs.
 */
package cysalio;

import android.os.RemoteException;

import com.qihoo360.replugin.RePlugin;

public class HostManagerClient {

    private static volatile HostManagerClient instance;
    private HostManager hostManager;

    private HostManagerClient(HostManager hostManager) {
        this.hostManager = hostManager;
    }

    /**
     * Double-checked lazy singleton. It returns null while the binder is unavailable and stores
     * nothing in that case, so a later call retries.
     */
    public static HostManagerClient getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (HostManagerClient.class) {
            if (null != instance) {
                return instance;
            }
            HostManager manager = HostManager.Stub.asInterface(RePlugin.getGlobalBinder("local_host_manager"));
            if (null == manager) {
                return null;
            }
            instance = new HostManagerClient(manager);
            return instance;
        }
    }

    /**
     * Asks the host for the ID matching id under this plugin's package name. Returns 0 when there
     * is no manager or the remote call throws.
     */
    public final int resolveResourceId(int id) {
        try {
            if (null != this.hostManager) {
                return this.hostManager.getHostResourceId(id, PluginEnvironment.getPluginPackageName());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
