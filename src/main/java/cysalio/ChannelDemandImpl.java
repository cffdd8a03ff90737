/*
 * Answers the ChannelDemand flags and strings by reading static fields of the host's ChannelDemand
 * class through the host class loader. Each field is keyed by name, usually the method's own name,
 * though videoXigua reads xiguaTab. Each value found is kept in a shared static map so later calls
 * skip reflection. When the host is not initialized, the field is missing or reflection fails, the
 * getter falls back to its literal default. checkIgnoreAD and checkoutIgnoreAutoUpdate combine a
 * flag, a day count and the install time stored in default shared preferences.
 */
package cysalio;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.Common;
import com.qihoo.browser.host.inferfaces.ChannelDemand;
import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

final public class ChannelDemandImpl implements ChannelDemand {

    /**
     * Preference key for the install time; it is compared against seconds since the epoch, so it
     * must be stored in seconds.
     */
    private static String installTimeKey = "browser_install_time";
    /**
     * Static, so it is shared by all instances. Only non-null values go in, so a field that reads
     * as null is looked up again on the next call.
     */
    private static HashMap<String, Object> demandCache = new HashMap<String, Object>();

    /**
     * Lookup order is cache, then host field via reflection, then defaultValue. A value is cached
     * only when it was read from an initialized host. Defaults returned earlier are never stored,
     * so a later call can still pick up the host value.
     */
    private static <T> T getCachedValue(String key, T defaultValue) {
        try {
            if (demandCache.containsKey(key)) {
                return (T) demandCache.get(key);
            }
            if (RePlugin.isHostInitialized()) {
                Object field = ReflectUtils.getStaticField(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.ChannelDemand", key);
                if (field != null) {
                    demandCache.put(key, field);
                    return (T) field;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    private static String getSystemProperty(String property) {
        String result = "";
        try {
            // SystemProperties is reached by reflection and its static get(String) is invoked. Any
            // failure leaves the empty-string result.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            result = (String) method.invoke(cls, property);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void logError(String tag, Throwable e) {
        // Logs only when Common.debug() is true; otherwise the error is dropped silently.
        if (Common.debug()) {
            Log.d("ChannelDemand", tag, e);
        }
    }

    @Override
    public final boolean badv() {
        return getCachedValue("badv", false);
    }

    @Override
    public final int badvt() {
        return getCachedValue("badvt", 5);
    }

    @Override
    public final boolean bai() {
        return getCachedValue("bai", false);
    }

    @Override
    public final boolean bcp() {
        return getCachedValue("bcp", false);
    }

    @Override
    public final boolean blank() {
        return getCachedValue("blank", false);
    }

    @Override
    public final boolean block360Items() {
        return getCachedValue("block360Items", false);
    }

    @Override
    public final boolean blockPrivacyDialog() {
        return getCachedValue("blockPrivacyDialog", false);
    }

    @Override
    public final boolean bpn() {
        return getCachedValue("bpn", false);
    }

    /**
     * True only while badv() is on and the install is younger than badvt() days. Example: badvt 5
     * gives a window of 5*60*60*24 = 432000 s, so an install 100000 s old returns true. A missing
     * install time reads as 0, which makes the age the whole epoch and the result false. Any
     * exception, such as reading preferences before the host context exists, also ends in false.
     */
    @Override
    public final boolean checkIgnoreAD() {
        try {
            if (badv() && badvt() > 0) {
                if (System.currentTimeMillis() / 1000 - PreferenceManager.getDefaultSharedPreferences(RePlugin.getHostContext()).getLong(installTimeKey, 0) < badvt() * 60 * 60 * 24) {
                    return true;
                }
            }
        } catch (Exception e) {
            logError("checkoutIgnoreAutoUpdate", e);
        }
        return false;
    }

    /**
     * Same age check as checkIgnoreAD, using iAU() and iAUT(); the default of 30 days is 2592000
     * s. context.getResources() runs first, so a null context throws, is caught and gives false.
     * Preferences come from the host context once the host is initialized, otherwise from the
     * given context.
     */
    @Override
    public final boolean checkoutIgnoreAutoUpdate(Context context) {
        try {
            context.getResources();
            if (iAU() && iAUT() > 0) {
                if (System.currentTimeMillis() / 1000 - PreferenceManager.getDefaultSharedPreferences(RePlugin.isHostInitialized() ? RePlugin.getHostContext() : context).getLong(installTimeKey, 0) < iAUT() * 60 * 60 * 24) {
                    return true;
                }
            }
        } catch (Exception e) {
            logError("checkoutIgnoreAutoUpdate", e);
        }
        return false;
    }

    @Override
    public final boolean cleanTab() {
        return getCachedValue("cleanTab", false);
    }

    @Override
    public final String customPrivacyTitle() {
        return getCachedValue("customPrivacyTitle", "");
    }

    /**
     * Decodes intent() with TextDecoder and builds the String from the bytes using the platform
     * default charset; decodeUrl does the same for url().
     */
    @Override
    public final String decodeIntent() {
        return new String(TextDecoder.decode(intent()));
    }

    @Override
    public final String decodeUrl() {
        return new String(TextDecoder.decode(url()));
    }

    @Override
    public final String defaultToolbar() {
        return getCachedValue("defaultToolbar", "");
    }

    @Override
    public final boolean deleteZhushouGame() {
        return getCachedValue("deleteZhushouGame", false);
    }

    @Override
    public final String filterChannel() {
        return getCachedValue("filterChannel", "");
    }

    /**
     * Decodes filterChannel() and splits it on commas, e.g. decoded text a,b gives [a, b]. An
     * empty source, empty decoded text or any failure returns an empty ArrayList. Otherwise the
     * result is a fixed-size Arrays.asList view, so callers must not add or remove elements.
     */
    @Override
    public final List<String> getFilterChannels() {
        List<String> list = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(filterChannel())) {
                return list;
            }

            String decoded = new String(TextDecoder.decode(filterChannel()));
            if (!TextUtils.isEmpty(decoded)) {
                list = Arrays.asList(decoded.split(","));
            }
        } catch (Exception e) {
        }
        return list;
    }

    @Override
    public final boolean iAU() {

        return getCachedValue("iAU", false);
    }

    @Override
    public final int iAUT() {
        return getCachedValue("iAUT", 30);
    }

    @Override
    public final String improvementUrl() {
        return getCachedValue("improvementUrl", "");
    }

    @Override
    public final String intent() {
        return getCachedValue("intent", "");
    }

    @Override
    public final boolean iph() {
        return getCachedValue("iph", false);
    }

    /**
     * Exact, case-sensitive comparison of ro.vendor.name with the fixed literal. A failed property
     * read yields an empty string and therefore false.
     */
    @Override
    public final boolean isQikuVendor() {
        String str = "";
        try {
            str = getSystemProperty("ro.vendor.name");
            if (str != null) {
                return "QIKU".equals(str);
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public final String jumpTo() {
        return getCachedValue("jumpTo", "");
    }

    @Override
    public final String privacyStatementUrl() {
        return getCachedValue("privacyStatementUrl", "");
    }

    @Override
    public final int umcLogoDarkResId() {
        return getCachedValue("umcLogoDarkResId", 0);
    }

    @Override
    public final int umcLogoResId() {
        return getCachedValue("umcLogoResId", 0);
    }

    @Override
    public final String url() {
        return getCachedValue("url", "");
    }

    @Override
    public final int urlRepeatCount() {
        return getCachedValue("urlRepeatCount", 0);
    }

    @Override
    public final String userDealStatementUrl() {
        return getCachedValue("userDealStatementUrl", "");
    }

    /**
     * Reads the host field named xiguaTab, not one named after this method.
     */
    @Override
    public final boolean videoXigua() {
        return getCachedValue("xiguaTab", false);
    }
}
