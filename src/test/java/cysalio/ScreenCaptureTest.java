/*
 * Drives ScreenCapture against Robolectric shadows from ScreenDevice for the projection manager,
 * projection, display and frame. The screen is 270x480 dp at xxhdpi, which is 810x1440 px. setUp
 * installs a known frame, clears the cached singleton and supplies a permission Intent. Each test
 * then calls startCapture and idles the main looper so delayed work runs. The Listener records
 * what arrives, and ScreenDevice counters show whether projections were stopped and displays
 * released.
 */
package cysalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.qh.mse.answer.activity.MainActivity;

import device.ScreenDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w270dp-h480dp-xxhdpi", shadows = {ScreenDevice.ProjectionManagerShadow.class,
        ScreenDevice.ProjectionShadow.class, ScreenDevice.DisplayShadow.class, ScreenDevice.FrameShadow.class})
public class ScreenCaptureTest {
    // Keeps the last bitmap, its width-to-height ratio and capture type, and counts failure and
    // permission callbacks, so a test can tell which path ran.
    static final class Listener implements ScreenshotListener {
        Bitmap bitmap;
        float ratio;
        int type;
        int failures;
        int permissionNeeded;

        @Override
        public void onCaptured(Bitmap bitmap, float whScale, int captureType) {
            this.bitmap = bitmap;
            this.ratio = whScale;
            this.type = captureType;
        }

        @Override
        public void onFailure() {
            failures++;
        }

        @Override
        public void onPermissionNeeded() {
            permissionNeeded++;
        }
    }

    private Bitmap screen;
    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        // 810x1440: a red left half and a blue right half
        screen = Bitmap.createBitmap(810, 1440, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        for (int y = 0; y < 1440; y++) {
            for (int x = 0; x < 405; x++) {
                screen.setPixel(x, y, Color.RED);
            }
        }
        ScreenDevice.setScreen(screen);
        // Clearing sInstance gives each test a fresh ScreenCapture instead of one left in the
        // state of an earlier test.
        ReflectionHelpers.setStaticField(ScreenCapture.class, "sInstance", null);
        // A non-null permission Intent counts as granted consent; the consent test sets it back to
        // null.
        ScreenCapture.setPermissionIntent(new Intent());
    }

    private void capture(Rect rect) {
        ScreenCapture.getInstance().startCapture(listener, 500L, rect);
        // Idling the main looper for three seconds runs queued and delayed work, so the capture
        // and any retries finish before the assertions.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void withoutConsentAsksForItThroughMainActivity() {
        ScreenCapture.setPermissionIntent(null);
        // Without consent the capture must call onPermissionNeeded once and start MainActivity,
        // seen through the shadow application's started-activity queue.
        capture(null);
        assertEquals(1, listener.permissionNeeded);
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void fullScreenFrameIsTheScreenAndTearsDown() {
        int stopped = ScreenDevice.projectionsStopped;
        int released = ScreenDevice.displaysReleased;
        capture(null);
        assertNotNull(listener.bitmap);
        // A null rect gives capture type 1 and the whole frame, with ratio 810/1440 = 0.5625. A
        // red left pixel and a blue right pixel show the image is neither mirrored nor shifted.
        assertEquals(1, listener.type);
        assertEquals(810, listener.bitmap.getWidth());
        assertEquals(1440, listener.bitmap.getHeight());
        assertEquals(810f / 1440f, listener.ratio, 1e-6);
        assertEquals(Color.RED, listener.bitmap.getPixel(10, 700));
        assertEquals(Color.BLUE, listener.bitmap.getPixel(800, 700));
        // Each capture stops the projection once and releases the display once.
        assertEquals(stopped + 1, ScreenDevice.projectionsStopped);
        assertEquals(released + 1, ScreenDevice.displaysReleased);
    }

    @Test
    public void cropIsClampedToTheFrame() {
        // The rect (300,-20)-(2000,100) is clamped to the 810x1440 frame. x 300..810 gives width
        // 510 and y 0..100 gives height 100, and type 2 marks the cropped path.
        capture(new Rect(300, -20, 2000, 100));
        assertEquals(2, listener.type);
        assertEquals(510, listener.bitmap.getWidth());
        assertEquals(100, listener.bitmap.getHeight());
        // Output x 0 is screen x 300, inside the red half, and output x 509 is screen x 809,
        // inside the blue half.
        assertEquals(Color.RED, listener.bitmap.getPixel(0, 50));
        assertEquals(Color.BLUE, listener.bitmap.getPixel(509, 50));
    }

    @Test
    public void paddedRowsAreTrimmedBackToTheScreen() {
        // 1080 px rows take 4320 bytes, padded to 4352 by the device
        ScreenDevice.setScreen(Bitmap.createScaledBitmap(screen, 1080, 1920, false));
        // The qualifiers make the screen 1080x1920 px to match the new frame. A blue pixel at x
        // 1079 shows the padding bytes were cut and not read as image data.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        capture(null);
        assertEquals(1080, listener.bitmap.getWidth());
        assertEquals(Color.BLUE, listener.bitmap.getPixel(1079, 10));
    }

    @Test
    public void noFrameThreeTimesFails() {
        int stopped = ScreenDevice.projectionsStopped;
        int released = ScreenDevice.displaysReleased;
        // With no frame, every try fails. After three tries the listener gets one failure and no
        // bitmap, and the projection is stopped only once.
        ScreenDevice.setScreen(null);
        capture(null);
        assertEquals(1, listener.failures);
        assertTrue(listener.bitmap == null);
        // each of the three tries made a display
        assertEquals(released + 3, ScreenDevice.displaysReleased);
        assertEquals(stopped + 1, ScreenDevice.projectionsStopped);
    }
}
