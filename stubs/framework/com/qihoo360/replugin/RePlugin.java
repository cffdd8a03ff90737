/*
 * Stand-in for the host's plug-in framework API (com.qihoo360.replugin.RePlugin). The real host
 * loads this plug-in into its own process; this stand-in runs everything in one process: the host
 * and the plug-in context are the running application, the plug-in is named PLUGIN_NAME, and
 * global binders live in an in-process registry.
 */
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.IBinder;

import com.qihoo360.replugin.model.PluginInfo;

import java.util.HashMap;
import java.util.Map;

public class RePlugin {
    public static final String PLUGIN_NAME = "answer";
    private static final Map<String, IBinder> binders = new HashMap<>();

    private static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHostInitialized() {
        return app() != null;
    }

    public static Context getHostContext() {
        return app();
    }

    public static Context getPluginContext() {
        return app();
    }

    public static ClassLoader getHostClassLoader() {
        return RePlugin.class.getClassLoader();
    }

    public static ClassLoader fetchClassLoader(String pluginName) {
        return PLUGIN_NAME.equals(pluginName) ? RePlugin.class.getClassLoader() : null;
    }

    public static Context fetchContext(String pluginName) {
        return PLUGIN_NAME.equals(pluginName) ? app() : null;
    }

    public static Resources fetchResources(String pluginName) {
        Context context = fetchContext(pluginName);
        return context == null ? null : context.getResources();
    }

    public static PackageInfo fetchPackageInfo(String pluginName) {
        Context context = fetchContext(pluginName);
        try {
            return context == null ? null : context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static PluginInfo getPluginInfo(String pluginName) {
        Context context = fetchContext(pluginName);
        return context == null ? null : new PluginInfo(context.getPackageName());
    }

    public static String fetchPluginNameByClassLoader(ClassLoader loader) {
        return loader == RePlugin.class.getClassLoader() ? PLUGIN_NAME : null;
    }

    public static synchronized boolean registerGlobalBinder(String key, IBinder binder) {
        binders.put(key, binder);
        return true;
    }

    public static synchronized boolean unregisterGlobalBinder(String key) {
        return binders.remove(key) != null;
    }

    public static synchronized IBinder getGlobalBinder(String key) {
        return binders.get(key);
    }

    /** A plug-in's binder for a service: in one process, the global binder of that name. */
    public static IBinder fetchBinder(String pluginName, String serviceName) {
        return getGlobalBinder(serviceName);
    }

    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
