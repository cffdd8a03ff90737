/*
 * Forwards Theme calls for night mode, brightness and theme color to the host's browser helper
 * service over Binder. ensureBinder looks the service up lazily and registers a death recipient
 * that clears it. Each public method re-runs ensureBinder and checks that the binder is alive,
 * otherwise returning 0, null or false, or doing nothing. The cached helper is shared with the
 * death callback under the class lock.
 */
package cysalio;

import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo.browser.host.inferfaces.Theme;
import com.qihoo360.replugin.RePlugin;

public class ThemeBinderClient implements Theme {

    /**
     * Null until found, and null again after the remote process dies; the next call then looks it
     * up anew.
     */
    private BrowserHelper browserHelper;

    private void ensureBinder() {
        // 双重锁定
        if (null != browserHelper) {
            return;
        }
        synchronized (ThemeBinderClient.class) {
            if (null != browserHelper) {
                return;
            }
            // 获取 Binder
            IBinder binder = RePlugin.getGlobalBinder("com.qihoo.browpf.IBrowserHelper");
            // Fallback when no global binder is registered. It fetches the binder from the plugin
            // named after the host package plus .browser, or just .browser when there is no host
            // context.
            if (null == binder) {
                String name = RePlugin.getHostContext() != null ? RePlugin.getHostContext().getPackageName() + ".browser" : ".browser";
                binder = RePlugin.fetchBinder(name, "com.qihoo.browpf.IBrowserHelper");
            }
            // A null binder gives a null helper, which leaves browserHelper null so the next call
            // retries.
            browserHelper = BrowserHelper.Stub.asInterface(binder);
            // 接收死亡消息
            if (null != browserHelper) {
                try {
                    browserHelper.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            synchronized (ThemeBinderClient.class) {
                                if (null != browserHelper) {
                                    try {
                                        // Unlinks this recipient before clearing the reference;
                                        // any error from the dead binder is ignored.
                                        browserHelper.asBinder().unlinkToDeath(this, 0);
                                    } catch (Exception e) {
                                    }
                                }
                                browserHelper = null;
                            }
                        }
                    }, 0);
                } catch (RemoteException e) {
                    // Already dead: not kept, so the next call looks it up again.
                    browserHelper = null;
                }
            }
        }
    }

    /**
     * Needs both a cached helper and a live binder; isBinderAlive also catches a death whose
     * callback has not run yet.
     */
    private boolean isBinderConnected() {
        // 检查状态
        return null != browserHelper && browserHelper.asBinder().isBinderAlive();
    }

    /**
     * Like every remote call in this class, it passes 0 as the first argument. Returns 0 when
     * disconnected or on any error.
     */
    @Override
    public int getNightModeBrightnessValue() {
        try {
            ensureBinder();
            if (isBinderConnected()) {
                return this.browserHelper.getNightModeBrightnessValue(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getThemeColor() {
        try {
            ensureBinder();
            if (isBinderConnected()) {
                return this.browserHelper.getThemeColor(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isNightMode() {
        try {
            ensureBinder();
            if (isBinderConnected()) {
                return this.browserHelper.isNightMode(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void setNightModeBrightnessValue(int value) {
        try {
            ensureBinder();
            if (isBinderConnected()) {
                this.browserHelper.setNightModeBrightnessValue(0, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the binder is not connected; errors are printed and swallowed.
     */
    @Override
    public void setThemeMode(int mode, String colorHex) {
        try {
            ensureBinder();
            if (isBinderConnected()) {
                this.browserHelper.setThemeMode(0, mode, colorHex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
