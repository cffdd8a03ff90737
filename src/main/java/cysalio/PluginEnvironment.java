/*
 * Resolves the Application and the current plugin's name, package name and PackageInfo from
 * RePlugin contexts. getApplication prefers the host context. Otherwise it falls back to
 * AppGlobals through reflection and caches that result in appInstance.
 */
package cysalio;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

/**
 * 提供一些运行插件所需环境的方法
 */
public class PluginEnvironment {
    /**
     * 获取 Application 单例
     *
     * <p></p>从 Host 或 Plugin 环境中均可获得
     *
     * @see RePlugin#getHostContext()
     * @see #fetchInitialApplication()
     * @return App单例
     */
    public static Application getApplication() {
        Context hostCtx = RePlugin.getHostContext();
        if (hostCtx == null) {
            // 宿主 Context 为空时, 通过 AppGlobals 获取
            return fetchInitialApplication();
        }
        return (Application) hostCtx.getApplicationContext();
    }

    /**
     * 获取指定 Context 的插件名
     */
    private static String getPluginNameOf(Context aCtx) {
        if (aCtx == null) {
            return "";
        }
        // The plugin is identified by the class loader of its context.
        return RePlugin.fetchPluginNameByClassLoader(aCtx.getClassLoader());
    }

    /**
     * 获取插件 Tag 名称
     *
     * @return 插件上报的名称
     */
    public static String getPluginName() {
        return getPluginNameOf(RePlugin.getPluginContext());
    }

    /**
     * 获取插件 PackageName
     */
    public static String getPluginPackageName() {
        // Uses the package recorded for the plugin's name. With no name it falls back to the
        // context's own package name; with no plugin context it returns an empty string.
        Context pluginCtx = RePlugin.getPluginContext();
        if (pluginCtx == null) {
            return "";
        }
        String pluginNameInTag = getPluginNameOf(pluginCtx);
        if (TextUtils.isEmpty(pluginNameInTag)) {
            return pluginCtx.getPackageName();
        }
        PluginInfo pluginInfo = RePlugin.getPluginInfo(pluginNameInTag);
        return pluginInfo.getPackageName();
    }

    /**
     * 获取插件 PackageInfo
     */
    public static PackageInfo getPluginPackageInfo() {
        return RePlugin.fetchPackageInfo(getPluginNameOf(RePlugin.getPluginContext()));
    }

    // 通过 AppGlobals 获取的 Application 缓存
    static volatile Application appInstance;

    /**
     * Double-checked: once appInstance is non-null it is returned without locking. AppGlobals is
     * loaded through the same loader as Application, after FrameworkReflection.prepare() has run.
     * A null result is not cached, so the next call tries again.
     */
    private static Application fetchInitialApplication() {
        if (appInstance != null) {
            return appInstance;
        }
        synchronized (PluginEnvironment.class) {
            ClassLoader bcl = Application.class.getClassLoader();
            if (appInstance == null) {
                FrameworkReflection.prepare();
                // 利用 AppGlobals 获取 Application
                appInstance = (Application) ReflectUtils.invokeStaticMethod(bcl, "android.app.AppGlobals", "getInitialApplication", null);
            }
        }
        return appInstance;
    }


}
