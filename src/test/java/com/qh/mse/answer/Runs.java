/*
 * Helpers shared by the tests. reset clears the plug-in's static windows, listeners, capture
 * singleton, permission intent and screen, quizScreen decodes a fixed screen image from the quiz
 * server's STUBS folder, and window finds a view added to the window manager by its type.
 */
package com.qh.mse.answer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;

import cysalio.FloatWindowManager;
import cysalio.RectListenerRegistry;
import cysalio.ScreenCapture;

import device.ScreenDevice;
import quiz.QuizServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/**
 * Clears the plug-in's process-wide state between tests, which share one process.
 */
public final class Runs {
    public static void reset() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FloatWindowManager.class, "windows")).clear();
        RectListenerRegistry.getInstance().listeners.clear();
        // Nulling sInstance makes the next use of ScreenCapture build a new instance.
        ReflectionHelpers.setStaticField(ScreenCapture.class, "sInstance", null);
        ScreenCapture.setPermissionIntent(null);
        ScreenDevice.setScreen(null);
    }

    public static Bitmap quizScreen() {
        return BitmapFactory.decodeFile(new File(QuizServer.STUBS, "quiz_screen.png").getPath());
    }

    /** The last window view of that type on screen, or null. */
    public static <T extends View> T window(Class<T> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        T found = null;
        // Views come in the order they were added, and the loop overwrites found each time, so the
        // latest match wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) {
                found = type.cast(view);
            }
        }
        return found;
    }
}
