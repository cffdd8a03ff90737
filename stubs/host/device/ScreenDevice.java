/*
 * Stand-in for the device's screen capture: the MediaProjection service and the display that a
 * projection mirrors into an ImageReader. Robolectric shadows, registered by the example and the
 * tests with @Config(shadows = ...). The screen shows the bitmap given to setScreen (nothing
 * until then). Once consent was granted, getMediaProjection gives a projection; each virtual
 * display it creates delivers one RGBA_8888 frame of the screen to the ImageReader behind its
 * surface, with a pixel stride of 4 and rows padded to 64 bytes as a device's are; each pixel's
 * bytes are in the order ARGB_8888 bitmaps keep in memory (RGBA on a device).
 */
package device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

public final class ScreenDevice {
    public static final Class<?>[] SHADOWS = {
            ProjectionManagerShadow.class, ProjectionShadow.class, DisplayShadow.class, FrameShadow.class};
    private static Bitmap screen;
    public static int projectionsStopped;
    public static int displaysReleased;
    public static int framesDelivered;

    public static void setScreen(Bitmap bitmap) {
        screen = bitmap;
    }

    @Implements(MediaProjectionManager.class)
    public static class ProjectionManagerShadow {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            if (resultCode != Activity.RESULT_OK || resultData == null) {
                return null;
            }
            return Shadow.newInstanceOf(MediaProjection.class);
        }
    }

    @Implements(MediaProjection.class)
    public static class ProjectionShadow {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            if (screen != null && surface != null) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawBitmap(screen, null, new Rect(0, 0, width, height), null);
                surface.unlockCanvasAndPost(canvas);
                framesDelivered++;
            }
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }

        @Implementation
        protected void stop() {
            projectionsStopped++;
        }
    }

    @Implements(VirtualDisplay.class)
    public static class DisplayShadow {
        @Implementation
        protected void release() {
            displaysReleased++;
        }
    }

    /** The frame's one plane: the screen scaled to the image, rows padded to 64 bytes. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class FrameShadow extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            final int width = image.getWidth();
            final int height = image.getHeight();
            final int rowStride = (width * 4 + 63) / 64 * 64;
            Bitmap frame = Bitmap.createScaledBitmap(screen, width, height, true);
            ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
            frame.copyPixelsToBuffer(pixels);
            final ByteBuffer buffer = ByteBuffer.allocateDirect(rowStride * height);
            for (int y = 0; y < height; y++) {
                buffer.position(y * rowStride);
                buffer.put(pixels.array(), y * width * 4, width * 4);
            }
            buffer.rewind();
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }
    }
}
