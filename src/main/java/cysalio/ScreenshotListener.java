/*
 * Receives a capture's bitmap, width-to-height ratio and type, or failure and permission-needed
 * signals.
 */
package cysalio;

import android.graphics.Bitmap;

public interface ScreenshotListener {
    void onCaptured(Bitmap bitmap, float whScale, int captureType);

    void onFailure();

    void onPermissionNeeded();
}
