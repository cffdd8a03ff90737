/*
 * Night mode, its brightness and the theme colour, through the same five calls as BrowserHelper
 * but without its key argument.
 */
package com.qihoo.browser.host.inferfaces;

import com.qihoo.messenger.annotation.Keep;

@Keep
public interface Theme {
    int getNightModeBrightnessValue();

    String getThemeColor();

    boolean isNightMode();

    void setNightModeBrightnessValue(int value);

    void setThemeMode(int mode, String colorHex);
}
