/*
 * Stand-in for the host framework's plug-in record (com.qihoo360.replugin.model.PluginInfo).
 */
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String packageName;

    public PluginInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
