/*
 * Holds one process-wide StatsClient for statistics reporting. init builds the client once from
 * the plugin's package info, its name and the host channel. report forwards an event to that
 * client and does nothing until init has succeeded.
 */
package cysalio;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.Common;
import com.qihoo360.replugin.RePlugin;

// 数据统计管理, 单例, 数据统计上报请使用它
public class StatsReporter {

    /**
     * The nested holder defers creating the instance until getInstance is first called, and class
     * initialization makes that happen once.
     */
    static final class Holder {
        private static final StatsReporter instance = new StatsReporter();
    }

    public static StatsReporter getInstance() {
        return Holder.instance;
    }

    /**
     * Read only when init builds the client, so changing it afterwards does not reach an existing
     * client.
     */
    public boolean debugEnabled = false;
    public StatsClient statsClient = null;

    public static String logTag = "QDas";

    private StatsReporter() {
    }

    /**
     * No-op when hostAppKey is empty or a client already exists. The second check under the lock
     * stops two threads building two clients. A missing PackageInfo or any exception leaves
     * statsClient null, so a later init can retry. Every path returns this.
     */
    public final StatsReporter init(String pluginAppKey, String hostAppKey, boolean enabled) {
        if (TextUtils.isEmpty(hostAppKey)) {
            return this;
        }
        if (statsClient != null) {
            return this;
        }
        synchronized (StatsReporter.class) {
            if (statsClient != null) {
                return this;
            }
            try {
                PackageInfo packageInfo = PluginEnvironment.getPluginPackageInfo();
                if (packageInfo == null) {
                    return this;
                }

                String pluginNameInTag = PluginEnvironment.getPluginName();
                // 插件PackageName
                String pluginPkgName = packageInfo.packageName;
                // 插件版本名称
                String pluginVname = packageInfo.versionName;
                // 插件版本Code
                String pluginVcode = String.valueOf(packageInfo.versionCode);
                // 渠道号
                String pluginDcChannel = HostDelegate.getInstance().getChannel();
                // An empty host channel falls back to ch0.
                if (TextUtils.isEmpty(pluginDcChannel)) {
                    pluginDcChannel = "ch0";
                }
                // Anonymous listener that overrides nothing.
                StatsListener ssvListener = new StatsListener() {
                };
                if (enabled) {
                    Log.d(logTag, String.format("%s(%s, %s, %s): channel = %s, pluginAppKey = %s, hostAppKey = %s",
                        pluginNameInTag, pluginPkgName, pluginVname, pluginVcode, pluginDcChannel, hostAppKey, pluginAppKey));
                }
                statsClient = new StatsClient(RePlugin.getPluginContext(), hostAppKey, pluginAppKey, pluginDcChannel,
                    pluginPkgName, pluginNameInTag, pluginVname, pluginVcode, ssvListener, debugEnabled, enabled);
                return this;
            } catch (Exception e) {
                return this;
            }
        }
    }

    public static String getHostAndroidId() {
        return Common.getHost().getAndroidId();
    }

    /**
     * Throwable is caught so a failing tracker cannot break the caller. Each event is tracked with
     * the literal A as the second argument.
     */
    public final void report(String dcModule) {
        try {
            if (statsClient != null) {
                statsClient.track(dcModule, "A");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
