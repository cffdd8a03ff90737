/*
 * Stand-in for the host framework's plug-in record (com.qihoo360.replugin.model.PluginInfo).
 */
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;
    private final String packageName;

    public PluginInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
