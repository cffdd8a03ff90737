/*
 * Looks up plugin layout resources through RePlugin and inflates them with the plugin's context.
 */
package com.qihoo360.replugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class RePluginCompat {
    static int getResourceId(String pluginName, String resId) {
        PackageInfo packageInfo = RePlugin.fetchPackageInfo(pluginName);
        if (packageInfo == null) {
            return 0;
        }

        Resources resources = RePlugin.fetchResources(pluginName);
        if (resources == null) {
            return 0;
        }

        // For example, plugin package "a.b" and resId "layout/main" give "a.b:layout/main", which
        // already names the package and type, so defType can be null.
        String name = packageInfo.packageName + ":" + resId;
        return resources.getIdentifier(name, null, "com.qh.mse.answer");
    }

    public static <T extends View> T fetchViewByLayoutName(String pluginName, String layoutName, ViewGroup root) {
        Context pluginContext = RePlugin.fetchContext(pluginName);
        int layoutId = getResourceId(pluginName, "layout/" + layoutName);
        // Zero means the plugin, its resources or the layout were not found.
        if (layoutId <= 0) {
            return null;
        }
        return (T) LayoutInflater.from(pluginContext).inflate(layoutId, root);
    }
}
