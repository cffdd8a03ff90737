/*
 * Stand-in for the two binders the host browser registers for its plug-ins: the browser helper
 * ("com.qihoo.browpf.IBrowserHelper": night mode, its brightness and the theme colour, kept here)
 * and the host manager ("local_host_manager": a plug-in's resource id to the host's id of the
 * same name, looked up in the running application's resources).
 */
package com.qihoo.browser;

import android.content.Context;
import android.content.res.Resources;

import com.qihoo360.replugin.RePlugin;

import cysalio.BrowserHelper;
import cysalio.HostManager;

public final class HostBinders {
    public static final class Helper extends BrowserHelper.Stub {
        public boolean nightMode;
        public int brightness;
        public String themeColor;

        @Override
        public int getNightModeBrightnessValue(int key) {
            return brightness;
        }

        @Override
        public String getThemeColor(int key) {
            return themeColor;
        }

        @Override
        public boolean isNightMode(int key) {
            return nightMode;
        }

        @Override
        public void setNightModeBrightnessValue(int key, int value) {
            brightness = value;
        }

        @Override
        public void setThemeMode(int key, int mode, String color) {
            nightMode = mode != 0;
            themeColor = color;
        }
    }

    public static final class Manager extends HostManager.Stub {
        @Override
        public int getHostResourceId(int id, String packageName) {
            Context host = RePlugin.getHostContext();
            Resources plugin = RePlugin.fetchResources(RePlugin.PLUGIN_NAME);
            try {
                return host.getResources().getIdentifier(plugin.getResourceEntryName(id),
                        plugin.getResourceTypeName(id), host.getPackageName());
            } catch (Resources.NotFoundException e) {
                return 0;
            }
        }
    }

    public static Helper register() {
        Helper helper = new Helper();
        RePlugin.registerGlobalBinder("com.qihoo.browpf.IBrowserHelper", helper);
        RePlugin.registerGlobalBinder("local_host_manager", new Manager());
        return helper;
    }
}
