/*
 * Implements Host for the plugin by querying the host app through RePlugin's host class loader and
 * ReflectUtils, using static fields and static SystemInfo methods. The OAID comes from shared
 * preferences and resource IDs come from HostManagerClient. Build values and the channel are
 * gathered once into a static Bundle by loadConfig and served from it afterwards. Device IDs are
 * fetched again on every call. The ID getters and getHostMetaData catch failures and return an
 * empty string or null.
 */
package cysalio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.host.inferfaces.Host;
import com.qihoo360.replugin.RePlugin;

final public class PluginBrowserHost implements Host {

    /**
     * Filled once by loadConfig and never refreshed; volatile so the unlocked first check sees a
     * fully built Bundle.
     */
    private static volatile Bundle hostConfig;

    /**
     * Locks on HostDelegate.class rather than this class. The Bundle is stored even when some
     * reads failed, so values read before host initialization stay at their defaults for the life
     * of the process. The channel read has its own try, so its failure does not skip the build
     * values.
     */
    private static Bundle loadConfig() {
        if (null != hostConfig) {
            return hostConfig;
        }
        synchronized (HostDelegate.class) {
            if (null != hostConfig) {
                return hostConfig;
            }
            ClassLoader hostClassLoader = RePlugin.getHostClassLoader();
            Bundle b = new Bundle();
            try {
                b.putString("channel", (String) ReflectUtils.invokeStaticMethod(hostClassLoader, "com.qihoo.browser.util.SystemInfo", "getChannel", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                b.putString("host_qdas_dc_key", readHostValue("com.qihoo.browser.util.DottingUtil", "QDAS_APP_KEY", ""));
                b.putString("build_type_key", readHostValue("com.qihoo.browser.BuildConfig", "BUILD_TYPE", ""));
                b.putString("flavor_key", readHostValue("com.qihoo.browser.BuildConfig", "FLAVOR", ""));
                b.putInt("version_code_key", readHostValue("com.qihoo.browser.BuildConfig", "VERSION_CODE", 0));
                b.putString("version_name_key", readHostValue("com.qihoo.browser.BuildConfig", "VERSION_NAME", ""));
                b.putBoolean("log_enable_key", readHostValue("com.qihoo.browser.BuildConfig", "LOG_ENABLE", false));
            } catch (Exception e) {
                e.printStackTrace();
            }
            hostConfig = b;
            return b;
        }
    }

    /**
     * Returns the static field only when the host is initialized and the field is non-null;
     * otherwise it returns defaultValue. When reflection throws, it also logs the default being
     * returned.
     */
    private static <T> T readHostValue(String className, String key, T defaultValue) {
        T value = defaultValue;
        try {
            if (RePlugin.isHostInitialized()) {
                T fieldValue = ReflectUtils.getStaticField(RePlugin.getHostClassLoader(), className, key);
                if (fieldValue != null) {
                    value = fieldValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BrowserHost", key + " 返回默认值:" + defaultValue);
        }
        return value;
    }

    @Override
    public final String getAAid() {
        return getAndroidId();
    }

    /**
     * MD5 of the Android ID, or an empty string when there is none.
     */
    @Override
    public final String getAID() {
        String aAid = getAndroidId();
        if (TextUtils.isEmpty(aAid)) {
            return "";
        }
        return Md5Util.md5(aAid);
    }

    @Override
    public final String getAndroidId() {
        try {
            return (String) ReflectUtils.invokeStaticMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo", "getAndroidId", null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Mixes the current time into the hash, so calls in different milliseconds return different
     * values.
     */
    @Override
    public final String getBid() {
        return Md5Util.md5(getVerifyId() + System.currentTimeMillis());
    }

    @Override
    public final String getChannel() {
        // Returns null if the channel read failed, because the key is then absent from the Bundle.
        return loadConfig().getString("channel");
    }

    @Override
    public final BuildType getHostBuildType() {
        return BuildType.fromString(loadConfig().getString("build_type_key"));
    }

    @Override
    public final Flavor getHostFlavor() {
        return Flavor.fromString(loadConfig().getString("flavor_key"));
    }

    /**
     * Returns null before host initialization, when the package lookup throws, or when the
     * application info has no meta-data.
     */
    @Override
    public final Bundle getHostMetaData() {
        if (!RePlugin.isHostInitialized()) {
            return null;
        }
        try {
            Context hostContext = RePlugin.getHostContext();
            ApplicationInfo appInfo = hostContext.getPackageManager().getApplicationInfo(hostContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                return appInfo.metaData;
            }
            return null;
        } catch (Exception e) {
            Log.d("BrowserHost", "getHostMetaData error", e);
            return null;
        }
    }

    @Override
    public final String getHostQdasKey() {
        return loadConfig().getString("host_qdas_dc_key");
    }

    @Override
    public final int getHostVersionCode() {
        return loadConfig().getInt("version_code_key");
    }

    @Override
    public final String getHostVersionName() {
        return loadConfig().getString("version_name_key");
    }

    /**
     * Calls SystemInfo.getImei(Context) with the Application. It returns null when ReflectUtils
     * swallows the failure, and an empty string when an exception escapes it.
     */
    @Override
    public final String getIMEI() {
        try {
            return (String) ReflectUtils.invokeStaticMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo", "getImei", new Class[]{Context.class}, PluginEnvironment.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * MD5 of getIMEI(); a null IMEI makes md5 return null.
     */
    @Override
    public final String getM1() {
        return Md5Util.md5(getIMEI());
    }

    @Override
    public final String getM2() {
        return getVerifyId();
    }

    /**
     * Read from the Application's default shared preferences under oaid_id; returns an empty
     * string when the key is unset.
     */
    @Override
    public final String getOAID() {
        return PreferenceManager.getDefaultSharedPreferences(PluginEnvironment.getApplication()).getString("oaid_id", "");
    }

    /**
     * Relies on HostManagerClient.getInstance() being non-null, which requires the host manager
     * binder to be published.
     */
    @Override
    public final int getResourceId(int resId) {
        return HostManagerClient.getInstance().resolveResourceId(resId);
    }

    @Override
    public final String getUUID() {
        try {
            return (String) ReflectUtils.invokeStaticMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo", "getUUID", null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final String getVerifyId() {
        try {
            return (String) ReflectUtils.invokeStaticMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo", "getVerifyId", null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final boolean isHostLogEnable() {
        return loadConfig().getBoolean("log_enable_key");
    }

}
