/*
 * Stand-in for the host browser's channel switches, static fields the plug-in reads through
 * reflection. Fields left out here fall back to the plug-in's defaults.
 */
package com.qihoo.browser.util;

public final class ChannelDemand {
    public static Boolean badv = true;
    public static Integer badvt = 3;
    public static String filterChannel = "m1,m2";
    public static Integer iAUT = 7;
    public static String jumpTo = "home";
    public static String url = "hidden-url-text";
    public static Boolean xiguaTab = true;
}
