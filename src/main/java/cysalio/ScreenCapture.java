/*
 * Takes single screenshots with MediaProjection. A virtual display mirrors the screen into an
 * ImageReader, and one frame is read after a delay. That frame becomes a Bitmap, is trimmed and
 * optionally cropped, then goes to a ScreenshotListener. setPermissionIntent must store the
 * consent Intent first; otherwise startCapture only launches MainActivity. Each attempt builds a
 * fresh reader and virtual display, and the projection is reused across retries.
 */
package cysalio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.qh.mse.answer.activity.MainActivity;
import com.qihoo.browser.Common;

import java.nio.ByteBuffer;

/**
 * Singleton screen grabber. Each successful frame, and giving up after three misses, releases the
 * virtual display and stops the projection.
 */
public class ScreenCapture {
    private static volatile ScreenCapture sInstance;
    /**
     * Consent result from the projection permission screen, shared by every capture until it is
     * replaced.
     */
    private static Intent sPermissionIntent;
    private MediaProjection mProjection;
    private ImageReader mImageReader;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenDpi;
    private VirtualDisplay mVirtualDisplay;
    /**
     * The caller's Rect, kept by reference and clamped in place when the frame is cropped.
     */
    private Rect mCropRect;
    /**
     * Counts consecutive empty frames; it is static and reset to 0 after a delivered frame or a
     * reported failure.
     */
    private static int sRetryCount = 0;
    private Context mContext = AppGlobal.getContext();

    private ScreenCapture() {
    }

    public static ScreenCapture getInstance() {
        if (sInstance == null) {
            synchronized (ScreenCapture.class) {
                if (sInstance == null) {
                    sInstance = new ScreenCapture();
                }
            }
        }
        return sInstance;
    }

    public static void setPermissionIntent(Intent data) {
        sPermissionIntent = data;
    }

    /**
     * Rereads the real display size and density on every call, so each attempt matches the current
     * orientation. RGBA_8888 gives the byte layout copyPixelsFromBuffer expects for an ARGB_8888
     * bitmap.
     */
    private void setupImageReader() {
        mScreenWidth = DisplayUtils.getScreenWidth(AppGlobal.getContext());
        mScreenHeight = DisplayUtils.getScreenHeight(AppGlobal.getContext());
        mScreenDpi = DisplayUtils.getScreenDensity(AppGlobal.getContext());
        if (Common.debug()) {
            Log.d("ScreenManager", "screenW:" + mScreenWidth + " screenH:" + mScreenHeight);
        }
        mImageReader = ImageReader.newInstance(mScreenWidth, mScreenHeight, PixelFormat.RGBA_8888, 2);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        // Needs mProjection and mImageReader already set, which is why startCapture calls
        // setupImageReader first.
        mVirtualDisplay = mProjection.createVirtualDisplay("screen-mirror", mScreenWidth, mScreenHeight, mScreenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
    }

    public final void startCapture(ScreenshotListener listener, long delay, Rect cropRect) {
        mCropRect = cropRect;
        if (sPermissionIntent == null) {
            if (listener != null) {
                listener.onPermissionNeeded();
            }
            // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            Intent startMainActivity = new Intent(AppGlobal.getContext(), MainActivity.class);
            startMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(startMainActivity);
            return;
        }
        // A projection still running after a missed frame is reused; otherwise a new one is made
        // from the stored consent Intent.
        if (mProjection == null) {
            mProjection = ((MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                    .getMediaProjection(Activity.RESULT_OK, sPermissionIntent);
        }
        setupImageReader();
        createVirtualDisplay();
        // new Handler() binds to the calling thread's Looper, so startCapture must run on a thread
        // that has one; the frame is read there after delay milliseconds.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                if (mImageReader == null) {
                    setupImageReader();
                }
                Image image = mImageReader.acquireLatestImage();
                if (image == null) {
                    sRetryCount++;
                    // Each try's display and reader go before the next try or the failure.
                    releaseVirtualDisplay();
                    mImageReader.close();
                    mImageReader = null;
                    // Retries wait 600 ms, then 700 ms. The third empty frame stops the projection
                    // and reports onFailure, so at most three frames are tried.
                    if (sRetryCount > 2) {
                        stopProjection();
                        if (listener != null) {
                            listener.onFailure();
                        }
                        sRetryCount = 0;
                        return;
                    }
                    startCapture(listener, sRetryCount * 100 + 500, mCropRect);
                    return;
                }
                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                // Rows can be wider than the image. The padding in bytes, divided by the pixel
                // stride, widens the bitmap so the buffer copies row for row. Example: width 1080,
                // pixel stride 4 and row stride 4352 give 32 bytes of padding and a 1088-pixel
                // bitmap.
                int rowPadding = planes[0].getRowStride() - (pixelStride * width);
                int bitmapWidth = (rowPadding / pixelStride) + width;
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // Pixels are copied before the image is closed because the buffer belongs to it,
                // and the display and projection are released before the listener runs.
                releaseVirtualDisplay();
                stopProjection();
                image.close();
                mImageReader.close();
                mImageReader = null;
                if (width != mScreenWidth || rowPadding != 0) {
                    // Trim empty columns left by the row padding, judged by the first pixel row
                    int startX = 0;
                    int endX = bitmapWidth;
                    int[] pixels = new int[endX];
                    bitmap.getPixels(pixels, 0, endX, 0, 0, endX, 1);
                    for (; startX < bitmapWidth; startX++) {
                        if (pixels[startX] != 0) {
                            break;
                        }
                    }
                    // A fully transparent first row leaves startX at bitmapWidth, so it is reset
                    // to keep the full width.
                    if (startX >= bitmapWidth) {
                        startX = 0;
                    }
                    for (int x = bitmapWidth - 1; x >= 0; x--) {
                        if (pixels[x] != 0) {
                            endX = x + 1;
                            break;
                        }
                    }
                    // The result width is fixWidth - startX. fixWidth drops to just past the last
                    // non-transparent column when the opaque span fits within the screen width.
                    int fixWidth = Math.min(width, mScreenWidth);
                    // Example: width 1080 in a 1088-wide bitmap whose first row is opaque over
                    // columns 0 to 1079 gives startX 0, endX 1080 and span 1080, so the result is
                    // 1080 wide.
                    if (endX - startX <= fixWidth) {
                        fixWidth = endX;
                    }
                    bitmap = Bitmap.createBitmap(bitmap, startX, 0, fixWidth - startX, height);
                }
                // Left and top are only raised to at least 0, while right and bottom are also
                // capped at the bitmap's size. Width and height use absolute differences, and
                // nothing is cropped when either is zero.
                if (mCropRect != null) {
                    if (mCropRect.left < 0) {
                        mCropRect.left = 0;
                    }
                    if (mCropRect.right < 0) {
                        mCropRect.right = 0;
                    }
                    if (mCropRect.right > bitmap.getWidth()) {
                        mCropRect.right = bitmap.getWidth();
                    }

                    if (mCropRect.top < 0) {
                        mCropRect.top = 0;
                    }
                    if (mCropRect.bottom < 0) {
                        mCropRect.bottom = 0;
                    }
                    if (mCropRect.bottom > bitmap.getHeight()) {
                        mCropRect.bottom = bitmap.getHeight();
                    }
                    int cropWidth = Math.abs(mCropRect.left - mCropRect.right);
                    int cropHeight = Math.abs(mCropRect.top - mCropRect.bottom);
                    if (cropWidth > 0 && cropHeight > 0) {
                        bitmap = Bitmap.createBitmap(bitmap, mCropRect.left, mCropRect.top, cropWidth, cropHeight);
                    }
                    if (listener != null) {
                        // Capture type 2 marks a crop request, with the ratio taken from the
                        // clamped rect; type 1 below is the full frame.
                        listener.onCaptured(bitmap, (float) cropWidth / cropHeight, 2);
                    }
                } else if (listener != null) {
                    listener.onCaptured(bitmap, (float) bitmap.getWidth() / bitmap.getHeight(), 1);
                }
                sRetryCount = 0;
            }
        }, delay);
    }

    /**
     * Nulling the field makes the next startCapture build a new projection from the stored Intent.
     */
    public final void stopProjection() {
        if (mProjection != null) {
            mProjection.stop();
            mProjection = null;
        }
    }

    /**
     * Returns at once when no display exists, so it may be called again after a release.
     */
    public final void releaseVirtualDisplay() {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        mVirtualDisplay = null;
    }
}
