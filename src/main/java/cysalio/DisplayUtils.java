/*
 * Converts dp to pixels and reads screen size, density and navigation bar height for the default
 * display. The size and density getters share getDisplayMetrics, which goes through the
 * application context's WindowManager. getNavigationBarHeight resolves a dimen through
 * getResourceId, which creates a reflective Method handle once and keeps it in a static field for
 * all callers.
 */
package cysalio;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class DisplayUtils {

    private static int sDefaultValue = -1;
    private final static AtomicInteger sIdGenerator = new AtomicInteger(1);
    private static Method sGetIdentifierMethod;

    /**
     * Uses the app-wide context's density and truncates the result: with density 2.75, 10dp gives
     * 27.5, returned as 27.
     */
    public static int dpToPx(float target) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, target, AppGlobal.getContext().getResources().getDisplayMetrics());
    }


    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.widthPixels;
    }

    /**
     * Returns 0 for a null context. The first lookup uses a fixed package string. Only when that
     * finds nothing is defPackage used, through a reflective call to the same Resources method;
     * its handle is created once under the class lock.
     */
    private static int getResourceId(Context context, String name, String type, String defPackage) {
        if (context == null) {
            return 0;
        }
        int resId = context.getResources().getIdentifier(name, type, "com.qh.mse.answer");
        if (resId != 0) {
            return resId;
        }
        if (sGetIdentifierMethod == null) {
            synchronized (DisplayUtils.class) {
                if (sGetIdentifierMethod == null) {
                    try {
                        sGetIdentifierMethod = Resources.class.getDeclaredMethod("getIdentifier", String.class, String.class, String.class);
                        sGetIdentifierMethod.setAccessible(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A missing handle or any reflection failure makes the result 0, which
        // getNavigationBarHeight reads as not found.
        try {
            if (sGetIdentifierMethod != null) {
                resId = (Integer) sGetIdentifierMethod.invoke(context.getResources(), name, type, defPackage);
            } else {
                resId = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resId = 0;
        }
        return resId;
    }


    /**
     * With a null root, the inflated root view's layout_ attributes are not applied, and the
     * caller must attach the view itself.
     */
    public static View inflateLayout(Context context, int resId) {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null);
    }


    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.heightPixels;
    }

    public static int getScreenDensity(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.densityDpi;
    }

    /**
     * Looks up the platform's navigation_bar_height dimen and returns 0 when no such resource is
     * found.
     */
    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        Resources resources = context.getResources();
        int resourceId = getResourceId(context, "navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * On API 17 and later getRealMetrics reports the full display including system bars; older
     * releases fall back to getMetrics. Returns null when no WindowManager is available.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = null;
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
            } else {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
        }
        return metrics;
    }

}
