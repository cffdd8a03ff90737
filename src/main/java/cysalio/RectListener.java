/*
 * Receives a Rect each time RectListenerRegistry.notifyRect is called.
 */
package cysalio;

import android.graphics.Rect;

public interface RectListener {
    void onRectChanged(Rect rect);
}
