/*
 * Stand-in for the host browser's device information, read by the plug-in through reflection:
 * the Android id of this device, a UUID kept in the host's preferences, and a fixed channel.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.qihoo360.replugin.RePlugin;

import java.util.UUID;

public final class SystemInfo {
    public static String getChannel() {
        return "stand_in_channel";
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(RePlugin.getHostContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getUUID() {
        SharedPreferences prefs = RePlugin.getHostContext().getSharedPreferences("host_stand_in", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getVerifyId() {
        return "v-" + getUUID();
    }
}
