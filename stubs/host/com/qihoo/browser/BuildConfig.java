/*
 * Stand-in for the host browser's build constants, read by the plug-in through reflection.
 */
package com.qihoo.browser;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "normal";
    public static final int VERSION_CODE = 1010;
    public static final String VERSION_NAME = "10.1.0";
    public static final boolean LOG_ENABLE = true;
}
