/*
 * Runs the OCR predictor end to end on a captured quiz screenshot, on a blank white image, and
 * with its native library marked unavailable. predict reports through a callback, so the helper
 * waits on a latch for up to 60 seconds and fails the test if no result arrives. Result code 0 is
 * expected for both images and -1 once the load state is forced.
 */
package cysalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import quiz.QuizServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OcrPredictorTest {
    /**
     * The callback may run on another thread, so the result goes through an AtomicReference.
     * countDown before await makes the stored result visible to the reading thread.
     */
    static OcrPredictor.OcrResult predict(Bitmap bitmap) throws Exception {
        OcrPredictor predictor = new OcrPredictor(RuntimeEnvironment.getApplication());
        final AtomicReference<OcrPredictor.OcrResult> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        predictor.predict(bitmap, r -> {
            result.set(r);
            done.countDown();
        });
        // Asserting on await turns a timeout into a test failure instead of returning a null
        // result.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void readsTheQuizScreen() throws Exception {
        Bitmap screen = BitmapFactory.decodeFile(new File(QuizServer.STUBS, "quiz_screen.png").getPath());
        OcrPredictor.OcrResult result = predict(screen);
        assertEquals(0, result.resultCode);
        assertFalse(result.points.isEmpty());
        for (OcrBox box : result.points) {
            // Every detected box must carry exactly four corner points and a score greater than 0
            // and at most 1.
            assertEquals(4, box.getPoints().size());
            assertTrue(box.getScore() > 0 && box.getScore() <= 1);
        }
        // Whitespace is removed before matching, so the search does not depend on how the
        // recognised text is split into lines and spaces.
        String text = StringHelper.removeWhitespace(result.text);
        System.out.println("OCR text: " + result.text.replace('\n', '|'));
        // The message argument prints the recognised text if a word is missing.
        assertTrue(text, text.contains("首都"));
        assertTrue(text, text.contains("北京"));
        assertTrue(text, text.contains("上海"));
    }

    @Test
    public void blankScreenGivesNoText() throws Exception {
        Bitmap blank = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        OcrPredictor.OcrResult result = predict(blank);
        assertEquals(0, result.resultCode);
        // A white image still succeeds with code 0 but must yield an empty string, not null.
        assertEquals("", result.text);
    }

    @Test
    public void withoutTheLibraryTheEngineIsNotReady() throws Exception {
        // Forcing the shared static loadState to 2 must make predict answer -1. The previous value
        // is put back in finally so that other tests can still use the library.
        AtomicInteger state = ReflectionHelpers.getStaticField(NativeOcrPredictor.class, "loadState");
        int before = state.getAndSet(2);
        try {
            OcrPredictor.OcrResult result = predict(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
            assertEquals(-1, result.resultCode);
        } finally {
            state.set(before);
        }
    }
}
