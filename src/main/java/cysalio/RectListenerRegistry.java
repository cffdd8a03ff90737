/*
 * A lazily created process-wide registry whose public listener list is filled by callers and
 * walked by notifyRect.
 */
package cysalio;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class RectListenerRegistry {
    private static volatile RectListenerRegistry sInstance;
    public List<RectListener> listeners;

    private RectListenerRegistry() {
        listeners = new ArrayList<>();
    }

    public static RectListenerRegistry getInstance() {
        if (sInstance == null) {
            synchronized (RectListenerRegistry.class) {
                if (sInstance == null) {
                    sInstance = new RectListenerRegistry();
                }
            }
        }
        return sInstance;
    }

    /**
     * Calls listeners in list order on the caller's thread; a listener that changes the list
     * during the walk makes the iterator throw ConcurrentModificationException.
     */
    public final void notifyRect(Rect rect) {
        if (listeners != null && listeners.size() > 0) {
            for (RectListener rectListener : listeners) {
                rectListener.onRectChanged(rect);
            }
        }
    }
}
