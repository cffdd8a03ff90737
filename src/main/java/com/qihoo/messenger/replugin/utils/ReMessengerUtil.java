/*
 * Calls static methods of the RePlugin class by reflection, so this code compiles and loads
 * without a direct reference to it. Every public method first runs
 * RePluginBridge.ensureInitialized, which resolves all seven methods once through this class's own
 * class loader, and then invokes one of them. All but registerGlobalBinder catch failures and
 * return a neutral result (null, an empty string or false). Stack traces are printed only when
 * DebugConfig.DEBUG is set.
 */
package com.qihoo.messenger.replugin.utils;

import android.content.Context;
import android.os.IBinder;

import cysalio.DebugConfig;
import cysalio.ReflectMethod;

import com.qihoo.messenger.annotation.Keep;

@Keep
public class ReMessengerUtil {
    /**
     * Written true only after every reflective method has resolved. It is volatile so that the
     * unlocked check in ensureInitialized also sees the fields assigned before it.
     */
    private static volatile boolean mBridgeInitialized;

    /**
     * 根据插件名和服务名，获取服务IBinder，即实现IPC的媒介
     */
    public static IBinder fetchBinder(String pluginName, String serviceName) {
        RePluginBridge.ensureInitialized();
        try {
            return (IBinder) RePluginBridge.binderFetcher.invoke(pluginName, serviceName);
        } catch (Exception e) {
            if (DebugConfig.DEBUG) e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取指定插件的ClassLoader
     */
    public static ClassLoader fetchClassLoader(String pluginName) {
        RePluginBridge.ensureInitialized();
        try {
            return (ClassLoader) RePluginBridge.classLoaderFetcher.invoke(pluginName);
        } catch (Exception e) {
            if (DebugConfig.DEBUG) e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取指定插件的 Context
     */
    public static Context fetchContext(String pluginName) {
        RePluginBridge.ensureInitialized();
        try {
            // Returns null if the bridge could not initialize, because invoking an unset method
            // field fails and the failure is caught.
            return (Context) RePluginBridge.contextFetcher.invoke(pluginName);
        } catch (Exception e) {
            if (DebugConfig.DEBUG) e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据IBinder全局名称获取IBinder
     */
    public static IBinder getGlobalBinder(String key) {
        RePluginBridge.ensureInitialized();
        try {
            return (IBinder) RePluginBridge.globalBinderGetter.invoke(key);
        } catch (Exception e) {
            if (DebugConfig.DEBUG) e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 返回当前插件的名字
     */
    public static String getPluginName() {
        RePluginBridge.ensureInitialized();
        try {
            // Passes this class's own loader, so the name returned is that of the plugin which
            // loaded this code; an empty string on failure.
            return (String) RePluginBridge.pluginNameFetcher.invoke(ReMessengerUtil.class.getClassLoader());
        } catch (Exception e) {
            if (DebugConfig.DEBUG) e.printStackTrace();
            return "";
        }
    }

    /**
     * 注册指定名字的IBinder，以便全局跨进程的访问
     *
     * @param key    IBinder名
     * @param binder Binder对象
     * @return true:注册成功
     */
    public static boolean registerGlobalBinder(String key, IBinder binder) {
        RePluginBridge.ensureInitialized();
        // A null result maps to false; otherwise the returned object is unboxed as a Boolean.
        Object r = RePluginBridge.binderRegistrar.invoke(key, binder);
        if (r != null) {
            return (Boolean) r;
        }
        return false;
    }

    public static boolean unregisterGlobalBinder(String key) {
        RePluginBridge.ensureInitialized();
        try {
            Object r = RePluginBridge.binderUnregistrar.invoke(key);
            if (r != null) {
                return (Boolean) r;
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG) e.printStackTrace();
        }
        return false;
    }

    static class RePluginBridge {
        private static ReflectMethod binderFetcher;
        private static ReflectMethod classLoaderFetcher;
        private static ReflectMethod contextFetcher;
        private static ReflectMethod globalBinderGetter;
        private static ReflectMethod pluginNameFetcher;
        private static ReflectMethod binderRegistrar;
        private static ReflectMethod binderUnregistrar;

        /**
         * Double-checked lazy setup: the unlocked read skips the lock once setup is done, and the
         * second read under the class lock stops two threads from resolving twice.
         */
        static void ensureInitialized() {
            if (mBridgeInitialized) {
                return;
            }
            synchronized (RePluginBridge.class) {
                if (mBridgeInitialized) {
                    return;
                }
                // If any lookup throws, the flag stays false and the next call retries all seven;
                // fields resolved before the failure stay assigned.
                try {
                    final ClassLoader loader = ReMessengerUtil.class.getClassLoader();
                    classLoaderFetcher = new ReflectMethod(loader, "com.qihoo360.replugin.RePlugin", "fetchClassLoader", new Class[]{String.class});
                    contextFetcher = new ReflectMethod(loader, "com.qihoo360.replugin.RePlugin", "fetchContext", new Class[]{String.class});
                    binderFetcher = new ReflectMethod(loader, "com.qihoo360.replugin.RePlugin", "fetchBinder", new Class[]{String.class, String.class});
                    pluginNameFetcher = new ReflectMethod(loader, "com.qihoo360.replugin.RePlugin", "fetchPluginNameByClassLoader", new Class[]{ClassLoader.class});
                    binderRegistrar = new ReflectMethod(loader, "com.qihoo360.replugin.RePlugin", "registerGlobalBinder", new Class[]{String.class, IBinder.class});
                    binderUnregistrar = new ReflectMethod(loader, "com.qihoo360.replugin.RePlugin", "unregisterGlobalBinder", new Class[]{String.class});
                    globalBinderGetter = new ReflectMethod(loader, "com.qihoo360.replugin.RePlugin", "getGlobalBinder", new Class[]{String.class});
                    // Set last so that no caller sees the flag before every field is assigned.
                    mBridgeInitialized = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
