/*
 * Detects display cutouts and lets a window draw into them, with one NotchImpl strategy per device
 * family. getImpl chooses a strategy once from Build.BRAND or Build.MANUFACTURER and keeps it in a
 * static field, so each strategy's cached detection result lasts for the process. enableCutout
 * changes a Window's layout flags, and hasNotch reports a notch. The family-specific strategies
 * reach classes, system features or system properties by reflection and treat a failed lookup as
 * no notch.
 */
package cysalio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class NotchHelper {

    /**
     * The contract every strategy shares; callers get an instance from getImpl instead of
     * constructing one.
     */
    public interface NotchImpl {
        void enableCutout(Window window);

        boolean hasNotch(Context context);
    }

    /**
     * Relies only on the public API 28 cutout support, so on earlier releases enableCutout does
     * nothing and hasNotch returns false.
     */
    static final class DefaultNotch implements NotchImpl {
        @Override
        @TargetApi(Build.VERSION_CODES.P)
        public final void enableCutout(Window window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LayoutParams lp = window.getAttributes();
                // SHORT_EDGES lets the window lay out into the cutout area along the screen's
                // short edges.
                lp.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.P)
        public final boolean hasNotch(Context context) {
            // The context must be an Activity whose decor view is attached, because its root
            // window insets are read directly; a non-null cutout counts as a notch.
            boolean ret = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Activity activity = (Activity) context;
                // 有刘海
                if (activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                    ret = true;
                }
            }
            return ret;
        }
    }

    /**
     * Every step reaches classes looked up by name through reflection, so devices without them
     * fall into the catch.
     */
    static final class HuaweiNotch implements NotchImpl {
        private Boolean cachedResult;

        @Override
        public final void enableCutout(Window window) {
            if (window == null) {
                return;
            }
            // Runs only when the app's manifest meta-data does not set android.notch_support to
            // true. Any exception, for example from absent meta-data or missing classes, leaves
            // the window unchanged.
            try {
                Context context = window.getContext();
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = applicationInfo.metaData;
                if ((!metaData.getBoolean("android.notch_support", false))) {  //没有在被manifest声明支持刘海屏
                    LayoutParams layoutParams = window.getAttributes();
                    Class<?> clazz = Class.forName("com.huawei.android.view.LayoutParamsEx");
                    Constructor<?> con = clazz.getConstructor(LayoutParams.class);
                    // The wrapper is built around the window's own LayoutParams instance, and the
                    // flag is added through it.
                    Object layoutParamsExObj = con.newInstance(layoutParams);
                    Method method = clazz.getMethod("addHwFlags", int.class);
                    method.invoke(layoutParamsExObj, 0x00010000);//FLAG_NOTCH_SUPPORT = 0x00010000
                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public final boolean hasNotch(Context context) {
            // The first call fixes the answer: it starts as false, so a failed lookup is cached as
            // false and never retried.
            if (cachedResult == null) {
                cachedResult = false;
                try {
                    Class<?> notchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method get = notchSizeUtil.getMethod("hasNotchInScreen");
                    cachedResult = (Boolean) get.invoke(notchSizeUtil);
                } catch (Exception ignore) {
                }
            }
            return cachedResult;
        }
    }

    /**
     * Enables the cutout the same way as DefaultNotch but detects the notch through a system
     * feature flag, cached after the first query.
     */
    static final class OppoNotch implements NotchImpl {
        private Boolean cachedResult;

        @Override
        @TargetApi(Build.VERSION_CODES.P)
        public final void enableCutout(Window window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        }

        @Override
        public final boolean hasNotch(Context context) {
            if (cachedResult == null) {
                cachedResult = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            }
            return cachedResult;
        }
    }

    /**
     * Enables the cutout like DefaultNotch and detects the notch through a feature class loaded by
     * name.
     */
    static final class VivoNotch implements NotchImpl {
        private Boolean cachedResult;

        @Override
        @TargetApi(Build.VERSION_CODES.P)
        public final void enableCutout(Window window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        }

        // 判断vivo是否有刘海屏
        @Override
        public final boolean hasNotch(Context context) {
            if (cachedResult == null) {
                cachedResult = false;
                try {
                    ClassLoader classLoader = context.getClassLoader();
                    Class<?> ftFeatureClazz = classLoader.loadClass("android.util.FtFeature");
                    Method method = ftFeatureClazz.getMethod("isFeatureSupport", int.class);
                    // Either feature id answering true marks a notch; the second id is queried
                    // only when the first returns false.
                    cachedResult = (Boolean) method.invoke(ftFeatureClazz, 32);
                    if (!cachedResult) {
                        cachedResult = (Boolean) method.invoke(ftFeatureClazz, 8);
                    }
                } catch (Exception ignore) {
                }
            }
            return cachedResult;
        }
    }

    /**
     * Enables cutout drawing through a reflective Window method and detects the notch from a
     * system property.
     */
    static final class XiaomiNotch implements NotchImpl {
        private Boolean cachedResult;

        // 小米的开启方法
        @Override
        public final void enableCutout(Window window) {
            if (window == null) {
                return;
            }
            try {
                Context context = window.getContext();
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = applicationInfo.metaData;
                // Flags are added only when the manifest has no meta-data bundle or no
                // notch.config string in it. Reflection failures are swallowed.
                if (metaData == null || metaData.getString("notch.config") == null) {
                    Method method = Window.class.getMethod("addExtraFlags", int.class);
                    int flagNotch = 0x00000100;
                    method.invoke(window, flagNotch | 0x00000200);
                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public final boolean hasNotch(Context context) {
            if (cachedResult == null) {
                cachedResult = false;
                try {
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    Method method = clazz.getDeclaredMethod("getInt", String.class, int.class);
                    method.setAccessible(true);
                    // SystemProperties.getInt is static, hence the null receiver. The property
                    // counts as a notch only when it equals 1, and 0 is the default when it is
                    // unset.
                    cachedResult = ((int) method.invoke(null, "ro.miui.notch", 0)) == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return cachedResult;
        }
    }

    /**
     * Created lazily by getImpl under a lock on the NotchImpl class object.
     */
    private static NotchImpl sImpl;

    /**
     * Below API 26 every device gets DefaultNotch, which in turn acts only on API 28+. From API 26
     * the checks run in order and ignore case: two brand strings for HuaweiNotch, then OppoNotch
     * and VivoNotch by brand, then XiaomiNotch by manufacturer, with DefaultNotch as the fallback.
     */
    public static NotchImpl getImpl() {
        if (sImpl == null) {
            synchronized (NotchImpl.class) {
                if (sImpl == null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        sImpl = new DefaultNotch();
                    } else {
                        boolean isHuawei = false;
                        if (Build.BRAND.equalsIgnoreCase("Huawei")
                                || Build.BRAND.equalsIgnoreCase("Honor")) {
                            isHuawei = true;
                        }
                        if (isHuawei) {
                            sImpl = new HuaweiNotch();
                        } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
                            sImpl = new OppoNotch();
                        } else if (Build.BRAND.equalsIgnoreCase("vivo")) {
                            sImpl = new VivoNotch();
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                            sImpl = new XiaomiNotch();
                        } else {
                            sImpl = new DefaultNotch();
                        }
                    }
                }
            }
        }
        return sImpl;
    }

}
