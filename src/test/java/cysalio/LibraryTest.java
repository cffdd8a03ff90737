/*
 * Unit checks for the plug-in's helper library under Robolectric. They cover an insertion-ordered
 * map whose iterators tolerate removal, one-shot object passing through Intents, and float arrays
 * kept in preferences. They also cover brand-based notch handling, clip regions, loading
 * animations, colour shading, OCR input helpers, text helpers, immersive flags and answer parsing.
 * Tests that change static state, such as Build.BRAND or a cached implementation, restore it in
 * finally blocks so later tests see the defaults.
 */
package cysalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

import com.qh.mse.answer.model.AnswerModel;
import com.qh.mse.answer.service.AnswerMonitorService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Collects entry keys in iteration order; each element is cast to Map.Entry, so the iterator
     * must yield entries with String keys.
     */
    private static List<String> keys(Iterator<?> iterator) {
        List<String> keys = new ArrayList<>();
        while (iterator.hasNext()) {
            keys.add((String) ((Map.Entry<?, ?>) iterator.next()).getKey());
        }
        return keys;
    }

    @Test
    public void iterableMapKeepsOrderAndSurvivesRemovalWhileIterating() {
        IterableMap<String, Integer> map = new IterableMap<>();
        map.putIfAbsent("a", 1);
        map.putIfAbsent("b", 2);
        map.putIfAbsent("c", 3);
        // putIfAbsent keeps an existing value and returns it: the second put of "a" leaves 1 in
        // place and drops 9.
        assertEquals(Integer.valueOf(1), map.putIfAbsent("a", 9));
        assertEquals(List.of("a", "b", "c"), keys(map.iterator()));

        // The safe iterator has already passed "a", and removing "b" ahead of it must make it skip
        // b and go on to c.
        Iterator<?> safe = map.safeIterator();
        safe.next();
        map.remove("b");
        assertEquals(List.of("c"), keys(safe));
        Iterator<?> forward = map.iterator();
        forward.next();
        // The plain iterator also survives removal of the entry it just returned. Afterwards size
        // is a field reading 1, after two removals from three entries.
        map.remove("a");
        assertEquals(List.of("c"), keys(forward));
        assertEquals(1, map.size);
    }

    @Test
    public void intentExtrasHandValuesOnceThroughAnIntent() {
        Intent intent = new Intent();
        Object value = new Object();
        IntentExtras.putValue(intent, "k", value);
        // The value is handed over once: the first read, even through a copy of the Intent,
        // returns the object, and a later read through the original gives null.
        assertEquals(value, IntentExtras.getValue(new Intent(intent), "k"));
        assertNull(IntentExtras.getValue(intent, "k"));
    }

    @Test
    public void boundsPrefsSaveAndLoad() {
        BoundsPrefs.saveFloats("bounds", new float[]{1, 2.5f, 3, 4});
        // Saving null must not overwrite the earlier array, because the load below still returns
        // the four floats.
        BoundsPrefs.saveFloats("bounds", null);
        assertArrayEquals(new float[]{1, 2.5f, 3, 4}, BoundsPrefs.loadFloats("bounds"), 0);
        assertNull(BoundsPrefs.loadFloats("never-saved"));
        AnswerPrefs.getInstance().putString("five", "[1,2,3,4,5]");
        // A five-element list stored under the key is rejected with null, while the four-element
        // array saved above loads.
        assertNull(BoundsPrefs.loadFloats("five"));
    }

    @Test
    public void notchImplementationFollowsTheBrand() {
        String brand = Build.BRAND;
        try {
            // Each case sets Build.BRAND and clears the cached sImpl so that getImpl chooses
            // again. HONOR must get the Huawei variant, vivo its own, and any other brand the
            // default.
            for (Object[] c : new Object[][]{{"HONOR", NotchHelper.HuaweiNotch.class}, {"vivo", NotchHelper.VivoNotch.class},
                    {"generic", NotchHelper.DefaultNotch.class}}) {
                ReflectionHelpers.setStaticField(Build.class, "BRAND", c[0]);
                ReflectionHelpers.setStaticField(NotchHelper.class, "sImpl", null);
                assertEquals(c[1], NotchHelper.getImpl().getClass());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
            ReflectionHelpers.setStaticField(NotchHelper.class, "sImpl", null);
        }
    }

    @Test
    public void clipStaysInsideThePadding() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setPadding(10, 10, 10, 10);
        ClipPath clip = new ClipPath();
        clip.bounds = new RectF(0, 0, 100, 60);
        clip.path = new Path();
        clip.clipRegion = new Region();
        clip.applyClip(view);
        // With 10 px padding on all sides of a 100x60 bound, the clip is the inner 80x40 area,
        // (10,10) to (90,50).
        assertEquals(new Rect(10, 10, 90, 50), clip.clipRegion.getBounds());
        clip.circleMode = true;
        clip.applyClip(view);
        // Circle mode narrows the region to a square as wide as the inner height (40) and centred
        // at x 50, so x runs from 30 to 70.
        assertEquals(new Rect(30, 10, 70, 50), clip.clipRegion.getBounds());
    }

    @Test
    public void loadingDrawablesAnimateUntilStopped() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888));
        for (LoadingDrawable drawable : new LoadingDrawable[]{new CircleDotsDrawable(), new ThreeDotsDrawable()}) {
            drawable.setBounds(0, 0, 60, 20);
            drawable.start();
            // the first dot of the circle starts at once, those of the row after a delay
            assertEquals(drawable instanceof CircleDotsDrawable, drawable.isRunning());
            // Drawing onto a real canvas must work during the animation, and stop must end it for
            // both drawable kinds.
            drawable.draw(canvas);
            drawable.stop();
            assertFalse(drawable.isRunning());
        }
    }

    @Test
    public void shadesDarkenAndLighten() {
        float[] hsv = new float[3];
        DefaultShadeProvider shades = new DefaultShadeProvider();
        Color.colorToHSV(shades.darken(Color.rgb(200, 100, 100)), hsv);
        // darken lowers the HSV value by 0.1: 200/255 is about 0.784 and becomes about 0.684.
        assertEquals(200 / 255f - 0.1f, hsv[2], 0.01);
        Color.colorToHSV(shades.lighten(Color.rgb(100, 50, 50)), hsv);
        // lighten raises the value by 0.3 and lowers saturation by 0.3. rgb(100,50,50) has value
        // 0.392 and saturation 0.5, which become about 0.692 and 0.2.
        assertEquals(100 / 255f + 0.3f, hsv[2], 0.01);
        assertEquals(0.5f - 0.3f, hsv[1], 0.01);
    }

    @Test
    public void ocrHelperParsesAndScalesToMultiplesOf32() {
        // parseFloats splits on the separator and tolerates the spaces after each comma.
        assertArrayEquals(new float[]{0.485f, 0.456f, 0.406f}, OcrHelper.parseFloats("0.485, 0.456, 0.406", ","), 0);
        assertArrayEquals(new long[]{1, 3, 960}, OcrHelper.parseLongs("1,3,960", ","));
        Bitmap scaled = OcrHelper.scaleBitmap(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888), 960);
        // The long side is scaled to 960, and the width becomes 1080*960/1920 = 540. Taken down to
        // a multiple of 32, that gives 512; 960 is already 30*32.
        assertEquals(512, scaled.getWidth());
        assertEquals(960, scaled.getHeight());
        Bitmap tiny = OcrHelper.scaleBitmap(Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888), 960);
        // Small images are not enlarged toward 960. Each side goes to a multiple of 32 with 32 as
        // the least, so 40 becomes 32 and 20 is raised to 32.
        assertEquals(32, tiny.getWidth());
        assertEquals(32, tiny.getHeight());
    }

    @Test
    public void textHelpers() {
        // md5 returns lower-case hex, and null input gives null instead of throwing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertNull(Md5Util.md5(null));
        // removeWhitespace drops spaces, tabs and newlines anywhere in the string, and turns null
        // into "".
        assertEquals("abcd", StringHelper.removeWhitespace(" a\tb\nc d "));
        assertEquals("", StringHelper.removeWhitespace(null));
        // roundUpTwoDecimals rounds away from zero at the second decimal: 34.722 becomes 34.73 and
        // -1.231 becomes -1.24.
        assertEquals(34.73, AnswerMonitorService.roundUpTwoDecimals(34.722), 0);
        assertEquals(-1.24, AnswerMonitorService.roundUpTwoDecimals(-1.231), 0);
        assertEquals(0.11, AnswerMonitorService.roundUpTwoDecimals(0.1), 0);
    }

    @Test
    public void immersiveFlagsHideTheBars() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Turning fullscreen on sets both FULLSCREEN and IMMERSIVE_STICKY; turning it off clears
        // FULLSCREEN but keeps HIDE_NAVIGATION.
        ImmersiveHelper.setFullscreen(activity, true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        ImmersiveHelper.setFullscreen(activity, false);
        flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(0, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void answerModelReadsTheReply() throws Exception {
        // createFromJsonString reads errno and errmsg from the top level and question, answer and
        // parse from data. The numeric score comes back as the string "0.9", and the absent algo
        // as "".
        AnswerModel model = AnswerModel.createFromJsonString(new JSONObject(
                "{\"errno\":6621,\"errmsg\":\"m\",\"data\":{\"question\":\"q\",\"answer\":\"a\",\"parse\":\"p\",\"score\":0.9}}"));
        assertEquals(6621, model.errno);
        assertEquals("m", model.errmsg);
        assertEquals("q", model.question);
        assertEquals("a", model.answer);
        assertEquals("p", model.parse);
        assertEquals("0.9", model.score);
        assertEquals("", model.algo);
    }
}
