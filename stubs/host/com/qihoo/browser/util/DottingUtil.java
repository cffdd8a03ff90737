/*
 * Stand-in for the host browser's analytics key holder, read by the plug-in through reflection.
 */
package com.qihoo.browser.util;

public final class DottingUtil {
    public static final String QDAS_APP_KEY = "host-stand-in-key";
}
