package com.qihoo360.replugin.utils;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;

public class RePluginResources {
    /**
     * Cached after the first successful lookup. While package info is missing it stays null and is
     * retried on each call.
     */
    private static volatile String pluginPackageName;

    /**
     * 针对插件处理资源id冲突的处理
     * {@link Resources#getIdentifier(String, String, String)}
     *
     * @param name         例如loading_anim
     * @param defType      资源类型，例如：anim
     * @param defPackage   包名
     * @return id
     */
    public static int getHostIdentifier(String name, String defType, String defPackage) {
        // Without an initialized host there is no host context, so 0 (not found) is returned.
        if (RePlugin.isHostInitialized()) {
            // RePlugin 宿主 package 定义为: com.qh.mse.answer
            return RePlugin.getHostContext().getResources().getIdentifier(name, defType, "com.qh.mse.answer");
        }
        return 0;
    }

    /**
     * 针对插件处理资源id冲突的处理
     * {@link Resources#getIdentifier(String, String, String)}
     * @param resource      getResource资源
     * @param name          例如loading_anim
     * @param defType       资源类型，例如：anim
     * @param defPackage   包名
     * @return id
     */
    public static final int getIdentifier(Resources resource, String name, String defType, String defPackage) {
        if (RePlugin.isHostInitialized()) {
            if (pluginPackageName == null) {
                String pluginName = RePlugin.fetchPluginNameByClassLoader(RePlugin.class.getClassLoader());
                PackageInfo pluginPackageInfo = RePlugin.fetchPackageInfo(pluginName);
                if (pluginPackageInfo != null) {
                    pluginPackageName = pluginPackageInfo.packageName;
                }
            }

            //判断包名
            if (TextUtils.isEmpty(defPackage)) {
                //defPackage为空走插件Resource资源
                resource = RePlugin.getPluginContext().getResources();
            } else if (defPackage.equals(RePlugin.getHostContext().getPackageName())) {
                //defPackage为宿主，则走插件Resource资源
                resource = RePlugin.getPluginContext().getResources();
            }
        }
        // Without an initialized host, the passed Resources is used unchanged. The lookup uses the
        // plugin's package once known, else the fixed package; never defPackage.
        return resource.getIdentifier(name, defType, pluginPackageName != null ? pluginPackageName : "com.qh.mse.answer");
    }

}
