package cysalio;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.qh.mse.answer.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The float windows of the process, each under its tag.
 */
public final class FloatWindowManager {
    private static final Map<String, FloatController> windows = new HashMap<>();

    public static FloatWindowConfig createConfig(Context context) {
        return new FloatWindowConfig(context);
    }

    public static FloatController get(String tag) {
        return windows.get(tag);
    }

    /**
     * Takes the window off the screen and forgets it.
     */
    public static void remove(String tag) {
        FloatController window = windows.remove(tag);
        if (window != null) {
            window.release();
        }
    }

    public static void clear() {
        for (String tag : windows.keySet().toArray(new String[0])) {
            remove(tag);
        }
    }

    /**
     * How a float window is made. It starts at the right edge, a third down the screen; a movable
     * window snaps to the nearer side when released (mode 3), another stays put (mode 0).
     */
    public static final class FloatWindowConfig {
        final Context context;
        public View view;
        public String tag;
        public boolean focusable;
        public boolean movable;
        int mode;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.LEFT | Gravity.TOP;
        int x;
        int y;
        int sideX;
        int sideMargin;
        long duration = 300;
        boolean showOnCreate = true;
        boolean draggable;
        TimeInterpolator interpolator;

        FloatWindowConfig(Context context) {
            this.context = context;
        }

        public FloatWindowConfig build() {
            x = (int) (DisplayUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.float_view_width));
            y = DisplayUtils.getScreenHeight(context) / 3;
            return this;
        }

        public void show() {
            mode = movable ? 3 : 0;
            remove(tag);
            windows.put(tag, new FloatWindowImpl(this));
        }
    }
}
